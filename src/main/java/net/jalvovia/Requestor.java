package net.jalvovia;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * @see UrlRequestor
 */
public abstract class Requestor
{
    /**
     * The default connect timeout, in milliseconds (20 seconds).
     */
    public static final long CONNECT_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(20);

    /**
     * The default read timeout, in milliseconds (2 minutes).
     */
    public static final long READ_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(2);

    /**
     * Start an HTTP upload.
     *
     * @param path The URL to send the request to.
     * @param headers Any extra headers to include in the HTTP request.
     */
    public abstract UploadSession openRequest(String path, ArrayList<Header> headers)
        throws IOException;
}
