package app.media3

import okhttp3.Interceptor

/**
 * The interceptors NetworkHelper.clientFor adds for each web source, picked by the address prefix:
 * each sends the user agent that source serves its pages to. The stream and media hosts serve the
 * mobile pages, the others the desktop ones.
 */
object HostInterceptors {
    val api: Interceptor get() = UserAgentInterceptor(YoutubeConfig.userAgent)
    val stream: Interceptor get() = UserAgentInterceptor(YoutubeConfig.mobileUserAgent.value)
    val base: Interceptor get() = UserAgentInterceptor(YoutubeConfig.userAgent)
    val media: Interceptor get() = UserAgentInterceptor(YoutubeConfig.mobileUserAgent.value)
    val search: Interceptor get() = UserAgentInterceptor(YoutubeConfig.userAgent)
    val mirror: Interceptor get() = UserAgentInterceptor(YoutubeConfig.userAgent)
}
