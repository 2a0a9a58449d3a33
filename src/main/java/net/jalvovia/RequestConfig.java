/*
 * Holds the proxy and timeout settings passed to a requestor. DEFAULT uses no proxy with the 20
 * second connect and 2 minute read defaults.
 */
package net.jalvovia;

import java.net.Proxy;

/**
 * Proxy and timeouts used for requests.
 *
 * @see UrlRequestor
 */
public final class RequestConfig
{
    public final Proxy proxy;            // may be Proxy.NO_PROXY
    /**
     * UrlRequestor casts both timeouts to int when applying them.
     */
    public final long connectTimeout;    // milliseconds
    public final long readTimeout;       // milliseconds

    public static final RequestConfig DEFAULT;
    static {
        DEFAULT = new RequestConfig(Proxy.NO_PROXY,
                Requestor.CONNECT_TIMEOUT_MS,
                Requestor.READ_TIMEOUT_MS
            );
    }

    public RequestConfig(
            Proxy proxy,
            long connectTimeout,
            long readTimeout
    ) {
        this.proxy = proxy;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }
}
