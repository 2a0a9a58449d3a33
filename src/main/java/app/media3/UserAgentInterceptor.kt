package app.media3

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sets the "User-Agent" header on every request passed through it.
 */
class UserAgentInterceptor(private val userAgent: String): Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val req = chain.request().newBuilder()
        req.header("User-Agent", userAgent)
        return chain.proceed(req.build())
    }
}
