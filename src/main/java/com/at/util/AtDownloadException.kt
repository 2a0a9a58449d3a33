package com.at.util

/** A track download that failed; reported to crash reporting with the response and track details. */
open class AtDownloadException : Exception()

/** The server answered 403 to a track download. */
class AtDownloadForbiddenException : AtDownloadException()

/** The server answered 404 to a track download. */
class AtDownloadNotFoundException : AtDownloadException()

/** The server answered 500 or 503 to a track download. */
class AtDownloadInternalErrorException : AtDownloadException()

/** The downloaded file could not be written to the chosen storage (card). */
class AtDownloadStoreToCardException : AtDownloadException()
