package app.media3

import okhttp3.ConnectionPool

/**
 * Network pieces shared by the app's API clients.
 */
object NetworkConfig {

    /** Connection pool of the API clients, so their requests reuse open connections. */
    @JvmField
    val httpComponent = ConnectionPool()
}
