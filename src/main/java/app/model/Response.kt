package app.model

/**
 * The answer of a service's fetchPayload, delivered by RequestLauncher's future.
 */
class Response
