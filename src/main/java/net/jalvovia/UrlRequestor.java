/*
 * Opens POST uploads over HttpURLConnection using a RequestConfig's proxy and timeouts.
 * openRequest parses the URL and applies the config. On HTTPS connections it installs
 * SocketTuner's socket factory. It then copies the headers in list order, sets POST, and hands the
 * connection to UploadSession, which connects it.
 */
package net.jalvovia;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

/**
 * A {@link Requestor} using {@code HttpURLConnection}s.
 */
public final class UrlRequestor extends Requestor {
    public static final Logger LOG = Logger.getLogger(UrlRequestor.class.getCanonicalName());

    public final RequestConfig config;

    public UrlRequestor(RequestConfig config) {
        this.config = config;
    }

    public static final UrlRequestor DEFAULT = new UrlRequestor(RequestConfig.DEFAULT);

    @Override
    public UploadSession openRequest(String url, ArrayList<Header> headers) throws IOException
    {
        URL parsed = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) parsed.openConnection(this.config.proxy);

        // The int cast truncates values above Integer.MAX_VALUE milliseconds; the 20000 and 120000
        // defaults fit.
        connection.setConnectTimeout((int) this.config.connectTimeout);
        connection.setReadTimeout((int) this.config.readTimeout);
        connection.setUseCaches(false);
        connection.setAllowUserInteraction(false);

        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection https = (HttpsURLConnection) connection;
            https.setSSLSocketFactory(SocketTuner.socketFactory);
        }
        else if (!pinningWarned) {
            // Warn only once per process.
            pinningWarned = true;

            // Any connection that is not an HttpsURLConnection gets no socket factory, plain http
            // URLs included. Only the first such connection in the process logs this warning.
            String warning = "Certificate pinning disabled for HTTPS connections. This is likely because your JRE does not return javax.net.ssl.HttpsURLConnection objects for https network connections. " +
                "Be aware your app may be prone to man-in-the-middle attacks without proper SSL certificate validation. " +
                "If you are using Google App Engine, please configure DbxRequestConfig to use GoogleAppEngineRequestor.";

            LOG.warning(warning);
        }

        // addRequestProperty keeps earlier values, so repeated header names are all sent.
        for (Header header : headers) {
            connection.addRequestProperty(header.name, header.value);
        }

        connection.setRequestMethod("POST");

        return new UploadSession(this, connection);
    }
    
    public static volatile boolean pinningWarned = false;

}
