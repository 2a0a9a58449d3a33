/*
 * Wraps a configured HttpURLConnection as an upload. Construction enables output, opens the body
 * stream and connects. finish2 reads the status into a Response, and closeConnection closes the
 * body stream. Both methods null the connection field, which serves as the open state. A second
 * finish2 therefore throws, and closeConnection after either call does nothing.
 */
package net.jalvovia;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import app.actions2.Analytics;
import app.collections.Response;
import app.io.BodyStream;

public final class UploadSession extends Analytics
{
    public final UrlRequestor owner;
    public final BodyStream body;
    public HttpURLConnection connection;

    public UploadSession(UrlRequestor owner, HttpURLConnection connection)
        throws IOException
    {
        this.owner = owner;
        this.connection = connection;
        this.connection.setDoOutput(true);

        // getOutputStream already connects, so the later connect call has no further effect.
        // Headers and method must be set before construction.
        OutputStream sockOut = this.connection.getOutputStream();
		BodyStream out = new BodyStream();
		out.stream = sockOut;
        this.body = out;
        
        connection.connect();
    }

    /**
     * Builds a {@link Response} object and then closes this upload object.
     */
    public Response finish2() throws IOException {
        if (this.connection == null) {
            throw new IllegalStateException(
                "Can't finish().  Uploader already closed."
            );
        }
        try {
            int code = this.connection.getResponseCode();

            InputStream body;
            // Codes of 400 and up, and -1 for an unparseable reply, read the error stream instead,
            // which may be null.
            if (code < 400 && code != -1) {
                body = this.connection.getInputStream();
            }
            else {
                body = this.connection.getErrorStream();
            }

            return new Response(code, body, this.connection.getHeaderFields());
        }
        finally {
            this.connection = null;
        }
    }

    /**
     * Closes the request body stream, if any, and drops the connection.
     */
    public void closeConnection()
    {
        if (this.connection == null) {
            // Upload was already closed.
            return;
        }

        if (this.connection.getDoOutput()) {
            try {
                Closeable out = this.connection.getOutputStream();
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException ignored) {}
        }

        this.connection = null;
    }
}
