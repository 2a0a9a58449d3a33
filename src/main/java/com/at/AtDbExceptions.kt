package com.at

/*
 * Markers for the crash reports of the database helpers in app.actions. Each one is reported in
 * place of the exception that was caught; that exception's details travel with the report.
 */

/** A read through DatabaseReadAction or DatabaseReadWithValue failed. */
class AtDbReadException : Exception()

/** A write through WriteBlock failed. */
class AtDbWriteException : Exception()

/** Creating the schema in DatabaseHelper.onCreate failed. */
class AtDbCreateException : Exception()

/** A TransactionBlock failed and was rolled back. */
class AtDbTransactionException : Exception()

/** A TransactionResultBlock failed and was rolled back. */
class AtDbTransactionWithResultException : Exception()
