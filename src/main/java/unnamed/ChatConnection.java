/*
 * Keeps a socket session open with a chat server, either directly or through an HTTP proxy tunnel
 * set up with CONNECT. The constructor opens the socket, starts a reader thread and a ping thread,
 * and blocks until the reader signals readiness through the shared lock. Messages go out as
 * writeUTF strings on one output stream, synchronized on that stream so threads do not interleave.
 * Encrypted and binary payloads send an "ENC n" or "BIN n" header followed by n raw bytes. Each
 * file upload uses its own second socket, keyed by its progress bar so cancelFile can close it.
 * Any write failure tears down the streams and stops both threads.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import shm.mobile.shMessengerPlatinum.ServerConnection;

public final class ChatConnection implements Transport {
    
    private SocketConnection socket;
    private DataInputStream input;
    private DataOutputStream output;
    private ServerConnection listener;
    /**
     * Cleared by close, closeStreams and setConnected; sendEncrypted writes only while it is set.
     */
    private boolean connected = false;
    private ReaderThread readerThread;
    private PingThread pingThread;
    private String host;
    private String userName;
    private String proxyHost;
    private int port;
    private int proxyPort;
    /**
     * close polls this for up to 2 s; it is cleared through setRunning.
     */
    private boolean running;
    private boolean useProxy;
    /**
     * Maps each upload's progress bar to that upload's output stream while the upload is in
     * progress.
     */
    private Hashtable streams = new Hashtable();
    private RsaCipher cipher = new RsaCipher();
    /**
     * Monitor the constructor waits on until the reader thread notifies it.
     */
    private Object lock = new Object();

    public ChatConnection(String host, int port, ServerConnection listener) {
        // A null proxy host means a direct connection, so the -1 proxy port is never used.
        this(host, port, listener, null, -1);
    }

    public ChatConnection(String host, int sslPort, ServerConnection listener, String proxyHost, int proxyPort) {
        try {
            this.listener = listener;
            this.host = host;
            port = sslPort;
            this.proxyHost = proxyHost;
            this.proxyPort = proxyPort;
            // Any non-null proxy host turns the proxy on, whatever the proxy port is.
            if(proxyHost != null) useProxy = true;
            // With a proxy, the socket goes to the proxy and the host is reached through the
            // CONNECT tunnel.
            if(useProxy)
                socket = (SocketConnection) Connector.open("socket://" + proxyHost + ":" + proxyPort, Connector.READ_WRITE);
            else
                socket = (SocketConnection) Connector.open("socket://" + host + ":" + sslPort, Connector.READ_WRITE);
            // keep-alive on, send delay off
            socket.setSocketOption(SocketConnection.KEEPALIVE, 1);
            socket.setSocketOption(SocketConnection.DELAY, 0);
            input = socket.openDataInputStream();
            output = socket.openDataOutputStream();
            if(useProxy) {
                tunnelThroughProxy(input, output);
                // Through a proxy, the main channel starts with a 0 byte once the tunnel is up;
                // sendFile sends 1 on its own channel.
                output.write(0);
                output.flush();
            }
            readerThread = new ReaderThread(this);
            pingThread = new PingThread(this);
            // Both flags are set before the threads start, so their loops see an open connection
            // from the outset.
            connected = true;
            running = true;
            // The constructor blocks until the reader thread notifies the lock handed out by getLock;
            // the threads start while it holds the lock, so that notify comes once wait() lets it go.
            synchronized(lock) {
                readerThread.start();
                pingThread.start();
                try {
                    // An interrupt also ends this wait, and its exception is swallowed.
                    lock.wait();
                } catch(Exception e) { }
            }
        } catch(Throwable th) {
            // Failures, checked ones included, reach the caller unchecked.
            throw rethrow(th);
        }
    }

    /**
     * The tunnel always targets port 443 of the host, whatever port was passed in. checkChars is
     * true when a character other than CR or LF has arrived since the last LF, so an LF while it
     * is false ends a blank line and the whole header is buffered. For "HTTP/1.1 200 OK" followed
     * by CR LF CR LF, the first LF clears the flag, the CR leaves it clear, and the second LF
     * triggers the check. Only a 200 status on HTTP/1.0 or 1.1 passes; end of stream or any other
     * status throws.
     */
    private void tunnelThroughProxy(DataInputStream input, DataOutputStream output) {
        try {
            output.write(("CONNECT " + host + ":443" + " HTTP/1.1\r\n" + "Proxy-Connection: keep-alive\r\n" + "Host: " + host + "\r\n" + "\r\n").getBytes());
            output.flush();
            StringBuffer leadingChars = new StringBuffer();
            boolean checkChars = true;
            // read the proxy reply up to the empty line that ends its header
            while(true) {
                int c = input.read();
                if(c == -1)
                    throw new IOException("Connection failed.");
                leadingChars.append((char) c);
                if(c == 10) {
                    if(checkChars) {
                        checkChars = false;
                    } else {
                        // Prints the full proxy header to standard output.
                        System.out.println(leadingChars);
                        if(leadingChars.toString().startsWith("HTTP/1.1 200") || leadingChars.toString().startsWith("HTTP/1.0 200")) {
                            return;
                        }
                        throw new IOException("Connection failed.");
                    }
                } else if(c != 13) {
                    checkChars = true;
                }
            }
        } catch(Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * writeUTF adds a two-byte length prefix, so the text must encode to at most 65535 bytes.
     * Longer text throws and, like any write failure, closes the connection.
     */
    public final void send(String text) {
        try {
            synchronized(output) {
                output.writeUTF(text);
                output.flush();
            }
        } catch(Exception ex) { closeStreams(); }
    }

    public final void sendEncrypted(String text) {
        // The cipher runs even when disconnected. The header carries the ciphertext length, not
        // the text length, and getBytes uses the platform default encoding.
        byte[] encrypted = cipher.process(text.getBytes(), 0, text.getBytes().length);
        if(connected) {
            try {
                synchronized(output) {
                    output.writeUTF(new StringBuffer("ENC ").append(encrypted.length).toString());
                    output.write(encrypted);
                    output.flush();
                }
            } catch(Exception ex) { closeStreams(); }
        }
    }

    /**
     * Unlike sendEncrypted, this has no connected check; a write on closed streams fails and calls
     * closeStreams again.
     */
    public final void sendBinary(byte[] data) {
        try {
            synchronized(output) {
                output.writeUTF("BIN " + data.length);
                output.write(data);
                output.flush();
            }
        } catch(Exception ex) { closeStreams(); }
    }

    /**
     * Only the first call does anything. It then waits up to 2 s, in 100 ms steps, for running to
     * be cleared, giving the reader thread time to finish before the caller goes on.
     */
    public final void close() {
        if(connected) {
            connected = false;
            closeStreams();
            long wakeUp = System.currentTimeMillis();
            while(running && System.currentTimeMillis() - wakeUp < 2000) {
                try {
                    Thread.sleep(100);
                } catch(Exception e) { }
            }
        }
    }

    /**
     * Each close has its own try, so one failure does not skip the rest. This can run more than
     * once: after a send failure, from close, or through closeStreamsOf.
     */
    private void closeStreams() {
        try {
            input.close();
        } catch(Exception e) { }
        try {
            output.close();
        } catch(Exception e) { }
        try {
            socket.close();
        } catch(Exception e) { }
        connected = false;
        pingThread.stopPing();
        readerThread.requestStop();
    }

    public final void sendFile(ProgressBar progBar, String contactName, String fileName, InputStream fileStream, int fileSize) {
        try {
            // transfer buffer: a hundredth of the file, kept between 1 KB and 64 KB
            int offset = (fileSize / 100);
            if(offset < 1024) {
                offset = 1024;
            } else if(offset > 65536) {
                offset = 65536;
            }
            SocketConnection smConnection;
            if(useProxy) {
                smConnection = (SocketConnection) Connector.open("socket://" + proxyHost + ":" + proxyPort, Connector.READ_WRITE);
            } else {
                // Direct uploads use the port right after the chat port.
                smConnection = (SocketConnection) Connector.open("socket://" + host + ":" + (port + 1), Connector.READ_WRITE);
            }
            smConnection.setSocketOption(SocketConnection.KEEPALIVE, 1);
            smConnection.setSocketOption(SocketConnection.DELAY, 0);
            DataInputStream in = smConnection.openDataInputStream();
            DataOutputStream out = smConnection.openDataOutputStream();
            // Registered so cancelFile can close this stream and cut the transfer short.
            streams.put(progBar, out);
            try {
                if(useProxy) {
                    tunnelThroughProxy(in, out);
                    out.write(1);
                    out.flush();
                }
                // The upload header is the user name, contact, file name and size as decimal text,
                // followed by the raw bytes. setUserName must run first, because writeUTF throws
                // on null.
                out.writeUTF(userName);
                out.writeUTF(contactName);
                out.writeUTF(fileName);
                out.writeUTF(new StringBuffer().append(fileSize).toString());
                out.flush();
                byte[] data = new byte[offset];
                int read;
                // fileSize counts down by each read, and the progress bar advances by the same
                // number of bytes.
                for(; fileSize > 0; fileSize -= read) {
                    read = fileStream.read(data);
                    out.write(data, 0, read);
                    out.flush();
                    progBar.setValue(progBar.getValue() + ((long) read));
                }
            } finally {
                // Runs on success, failure or cancel, so the map entry and all four streams are
                // always released.
                streams.remove(progBar);
                fileStream.close();
                in.close();
                out.close();
                smConnection.close();
            }
        } catch(Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Closing the stream makes the pending write in sendFile fail, which ends that upload.
     */
    public final void cancelFile(ProgressBar progBar) {
        // If no upload is registered for this bar, the lookup returns null and the resulting
        // exception is only printed.
        try {
            ((OutputStream) streams.get(progBar)).close();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        streams.remove(progBar);
    }

    /**
     * These static accessors let other classes in the package reach the private state.
     */
    static boolean usesProxy(ChatConnection instance) {
        return instance.useProxy;
    }

    static DataInputStream getInput(ChatConnection instance) {
        return instance.input;
    }

    static RsaCipher getCipher(ChatConnection instance) {
        return instance.cipher;
    }

    static Object getLock(ChatConnection instance) {
        return instance.lock;
    }

    static void setUserName(ChatConnection instance, String userName) {
        instance.userName = userName;
    }

    static ServerConnection getListener(ChatConnection instance) {
        return instance.listener;
    }

    static boolean isConnected(ChatConnection instance) {
        return instance.connected;
    }

    static void setConnected(ChatConnection instance, boolean connected) {
        instance.connected = false;
    }

    static void closeStreamsOf(ChatConnection instance) {
        instance.closeStreams();
    }

    static void setRunning(ChatConnection instance, boolean running) {
        instance.running = false;
    }

    // Passes a checked exception on without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T erases to Throwable, so the cast is unchecked and the original throwable is thrown as
        // it is. The RuntimeException return type lets callers write throw rethrow(th) and end the
        // branch.
        throw (T) thrown;
    }

}
