/*
 * Wraps another SSL socket factory so that every socket it hands out has first gone through
 * SocketTuner.apply. Cipher suite queries go straight to the delegate. Each createSocket overload
 * asks the delegate for a socket, casts it to SSLSocket, passes it to the tuner and returns that
 * same instance.
 */
package net.jalvovia;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A thin wrapper around an {@code SSLSocketFactory} that passes every socket
 * it creates to {@link SocketTuner} before returning it.
 */
public final class TlsSocketFactory extends SSLSocketFactory {

    public final SSLSocketFactory delegate;

    public TlsSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        // The cast requires the delegate to return SSLSocket instances; any other socket raises
        // ClassCastException before tuning.
        SocketTuner.apply((SSLSocket) socket);
        return socket;
    }

    @Override
    public Socket createSocket(
            String host,
            int port,
            InetAddress localHost,
            int localPort
    ) throws IOException {
        Socket socket = delegate.createSocket(host, port, localHost, localPort);
        SocketTuner.apply((SSLSocket) socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        SocketTuner.apply((SSLSocket) socket);
        return socket;
    }

    @Override
    public Socket createSocket(
            InetAddress address,
            int port,
            InetAddress localAddress,
            int localPort
    ) throws IOException {
        Socket socket = delegate.createSocket(address, port, localAddress, localPort);
        SocketTuner.apply((SSLSocket) socket);
        return socket;
    }

    @Override
    public Socket createSocket(
            Socket s,
            String host,
            int port,
            boolean autoClose
    ) throws IOException {
        // This overload layers TLS over the already connected socket s. With autoClose set,
        // closing the returned socket also closes s.
        Socket socket = delegate.createSocket(s, host, port, autoClose);
        SocketTuner.apply((SSLSocket) socket);
        return socket;
    }
}
