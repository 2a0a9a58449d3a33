package app.model

/**
 * A request handed to a service's fetchPayload by RequestLauncher.
 */
class Request
