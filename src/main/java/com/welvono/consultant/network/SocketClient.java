/*
 * Manages one TCP connection, plain or encrypted, to a server that exchanges little-endian 32-bit
 * integers and raw byte blocks. connect opens the socket and starts a background thread that
 * copies every incoming byte into a shared queue. The read methods take bytes from that queue with
 * timeouts, while the write methods send straight to the socket's output stream on the caller's
 * thread. Calls must follow the order connect, then reads and writes, then disconnect, which stops
 * the reader loop, closes the socket and discards queued bytes. read(int) turns negative integers
 * from the server into ServerException.
 */
package com.welvono.consultant.network;

import com.welvono.consultant.network.exceptions.ServerException;
import com.welvono.consultant.objects.Server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketClient {

    private final static Logger logger = LoggerFactory.getLogger(SocketClient.class);

    /**
     * Values accepted by connect's connectionType; any other value makes connect throw
     * ServerException.
     */
    public final static int PLANE_CONNECTION = 0;
    public final static int SSL_CONNECTION = 1;
    /**
     * Socket read timeout of 600000 ms (10 minutes); only the blocking one-byte read on an
     * encrypted socket waits on it, and when it expires the reader loop logs the exception and
     * goes on polling.
     */
    private final int timeout = 600000;
    /**
     * With 1, tries reaches 0 on the first failure, so connect makes a single attempt and throws
     * after it.
     */
    private final int connectTriesCount = 1;
    private Socket socket;
    /**
     * Volatile because connect and disconnect write it on the caller's thread while the reader
     * thread checks it in its loop condition.
     */
    private volatile boolean isClosed = false;
    /**
     * Unbounded, so put never blocks the reader thread; that thread is the only producer and the
     * read methods are the consumers, one boxed byte per element.
     */
    private final LinkedBlockingQueue<Byte> inputQueue = new LinkedBlockingQueue<>();
    private Thread readingThread;

    /**
     * The ServerException from the default case is not caught by the retry catch below, so an
     * unknown type fails at once without using up a try.
     */
    public void connect(String address, int port, int connectionType) throws ServerException {

        int tries = connectTriesCount;

        while (true) {
            try {
                switch (connectionType) {
                    case PLANE_CONNECTION:
                        socket = new Socket(address, port);
                        break;
                    case SSL_CONNECTION:
                        SSLContext sslContext = SSLContext.getInstance("SSL");
                        // default trust managers validate the server certificate
                        sslContext.init(null, null, new java.security.SecureRandom());
                        // The handshake of the returned SSLSocket starts on its first read or
                        // write, not here.
                        socket = sslContext.getSocketFactory().createSocket(address, port);
                        break;
                    default:
                        throw new ServerException("! Unknown connection type (" + connectionType + ")");
                }
                // Applied to both socket kinds; the send buffer size is only a hint to the
                // operating system.
                socket.setSoTimeout(timeout);
                socket.setKeepAlive(true);
                socket.setSendBufferSize(10000);
                // Reset so the reader loop runs again when connect is called after an earlier
                // disconnect.
                isClosed = false;
                break;
            } catch (IOException | KeyManagementException | NoSuchAlgorithmException e) {
                logger.error(e.getMessage(), e);
                tries--;
                if (tries == 0) {
                    throw new ServerException("! The number of connection attempts has been exhausted !");
                }
            }
        }

        // The reader polls available() instead of blocking in read(), except that an encrypted
        // socket blocks for one byte first, and sleeps while nothing is buffered.
        readingThread = new Thread(() -> {
            // Sleep in ms after an empty poll: it doubles while below 1000 and resets to 10
            // whenever bytes arrive, so an idle connection sleeps 10, 20, 40, 80, 160, 320, 640,
            // then 1280 ms on every later pass.
            long timer = 10;
            while (!isClosed) {
                if (socket != null && !socket.isClosed()) {
                    int length = 0;

                    try {
                        InputStream is = socket.getInputStream();
                        // available() counts bytes readable without blocking; on a plain socket
                        // that is whatever the operating system has buffered.
                        length = is.available();
                        if (length == 0 && socket instanceof SSLSocket) {
                            // An encrypted socket decrypts data only inside read().
                            int first = is.read();
                            // A result of -1 means the peer closed the stream; length then stays 0
                            // and the loop falls through to the sleep branch.
                            if (first >= 0) {
                                // The first byte is queued before the rest are read, so the queue
                                // keeps arrival order.
                                inputQueue.add((byte) first);
                                timer = 10;
                                // Once a record has been decrypted, available() reports its
                                // remaining bytes, which the block below reads without blocking.
                                length = is.available();
                            }
                        }
                    } catch (IOException ioe) {
                        logger.error(ioe.getMessage(), ioe);
                    }

                    if (length > 0) {
                        byte[] bytes = new byte[length];
                        int count = 0;
                        try {
                            // read may fill fewer bytes than length, or return -1 at end of
                            // stream; count records how many were actually filled.
                            count = socket.getInputStream().read(bytes);
                        } catch (IOException ioe) {
                            logger.error(ioe.getMessage(), ioe);
                        }

                        // Only the first count bytes are queued: if read threw, count stays 0, and
                        // a -1 is clamped to 0, so nothing is queued in either case.
                        for (byte value : Arrays.copyOf(bytes, Math.max(count, 0))) {
                            try {
                                inputQueue.put(value);
                            } catch (InterruptedException ie) {
                                logger.error(ie.getMessage(), ie);
                            }
                        }
                        timer = 10;
                    } else {
                        try {
                            // disconnect's interrupt ends this sleep early; the swallowed
                            // interrupt leaves the loop to see isClosed and exit.
                            Thread.sleep(timer);
                        } catch (InterruptedException ie) {
                        }
                        if (timer < 1000) {
                            timer *= 2;
                        }
                    }
                }
            }
        });
        readingThread.start();
    }

    /**
     * Builds a TLS context from a keystore file of the platform's default type, using the same
     * keystore and password both for the client's own keys and for the certificates it trusts. A
     * missing file, a wrong password or a bad keystore surfaces as the declared exceptions.
     */
    private static SSLContext sslContext(final String keystoreFile, final String password) throws GeneralSecurityException, IOException {
        KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
        // try-with-resources closes the file even when load fails.
        try (final InputStream in = new FileInputStream(keystoreFile)) {
            keystore.load(in, password.toCharArray());
        }

        final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keystore, password.toCharArray());

        final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keystore);

        final SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());
        return sslContext;
    }

    /**
     * isClosed is set before anything else, so the reader loop stops even when no socket is open;
     * closing the socket also ends a read blocked inside the reader thread. Errors from the
     * shutdown calls are logged and close still runs.
     */
    public void disconnect() {
        isClosed = true;
        if (socket != null && !socket.isClosed()) {
            try {
                socket.shutdownOutput();
                socket.shutdownInput();
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
            try {
                if (socket != null) {
                    socket.close();
                }
                // From here on, write calls fail with NullPointerException until connect runs
                // again.
                socket = null;
                if (readingThread != null) {
                    readingThread.interrupt();
                }
                // Discards bytes still queued, so reads after a reconnect cannot return data from
                // this connection.
                inputQueue.clear();
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    public boolean isClosed() {
        return isClosed;
    }

    /**
     * Each missed byte may wait up to 60000 ms.
     */
    public int read() throws ServerException {
        return read(60000);
    }

    /**
     * Builds one little-endian int from four queued bytes, waiting up to timeout ms per poll. l
     * counts failed polls across all four bytes, and a failed poll retries the same index.
     */
    public int read(int timeout) throws ServerException {
        byte[] data = new byte[4];
        int l = 0;
        for (int i = 0; i < data.length; i++) {
            // After four failed polls the result is 0 if every byte taken so far was zero or none
            // arrived; otherwise the connection counts as lost. Example: with timeout 60000 and a
            // silent server, four empty polls take about 240 s and then return 0, so a 0 result
            // may also mean no data.
            if ((l == 4) && Arrays.equals(data, new byte[4])) {
                return 0;
            }
            if (l >= 4) {
                throw new ServerException("! Connection with server is lost !");
            }
            Byte b = null;
            try {
                // An interrupt leaves b null, so it counts as a failed poll.
                b = inputQueue.poll(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
            }
            if (b != null) {
                data[i] = b;
            } else {
                i--;
                l++;
            }
        }
        // Example: bytes 0x10 0x00 0x00 0x00 give 16; bytes 0xFF 0xFF 0xFF 0xFF give -1, which
        // matches Server.ERROR and throws.
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put(data);
        int result = bb.getInt(0);
        // No negative value is ever returned: each known Server code throws with its own message
        // and any other negative throws a generic one.
        if (result < 0) {
            switch (result) {
                case Server.DAY_LOG_NOT_FOUND_ERROR:
                    logger.error("Server.DAY_LOG_NOT_FOUND_ERROR");
                    throw new ServerException("! Server error: day log is not found !");
                case Server.NO_DATABASE_ERROR:
                    logger.error("Server.NO_DATABASE_ERROR");
                    throw new ServerException("! Server error: no database !");
                case Server.ITEM_IS_NOT_FOUND_ERROR:
                    logger.error("Server.ITEM_IS_NOT_FOUND_ERROR");
                    throw new ServerException("! Server error: items is not found !");
                case Server.CLIENT_IS_NOT_AUTHORIZED_ERROR:
                    logger.error("Server.CLIENT_IS_NOT_AUTHORIZED_ERROR");
                    throw new ServerException("! Server error: client is not authorized !");
                case Server.CLIENT_IS_NOT_FOUND_ERROR:
                    logger.error("Server.CLIENT_IS_NOT_FOUND_ERROR");
                    throw new ServerException("! Server error: client is not found !");
                case Server.UNKNOWN_ERROR:
                    logger.error("Server.UNKNOWN_ERROR");
                    throw new ServerException("! Server unknown error !");
                case Server.ERROR:
                    logger.error("Server.ERROR");
                    throw new ServerException("! Server error !");
                default:
                    logger.error("Server.UNKNOWN_ERROR");
                    throw new ServerException("! Server error: unknown error !");

            }
        }
        return result;
    }

    /**
     * Fills the whole given array from the queue and returns that same array; an empty array
     * returns at once. Each byte may wait 60000 ms, and a missed or interrupted poll throws,
     * leaving the bytes already taken consumed.
     */
    public byte[] read(byte[] data) throws ServerException {
        for (int i = 0; i < data.length; i++) {
            Byte b = null;
            try {
                b = inputQueue.poll(60000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                logger.error(e.getMessage(), e);
            }
            if (b != null) {
                data[i] = b;
            } else {
                throw new ServerException("! Connection with server is lost !");
            }
        }
        return data;
    }

    /**
     * Writes straight to the socket on the caller's thread. An IOException is only logged, so the
     * caller is not told of the failure; the socket must be connected, since it is null before
     * connect and after disconnect.
     */
    public void write(byte[] data) {
        try {
            socket.getOutputStream().write(data, 0, data.length);
        } catch (IOException ioe) {
            logger.error(ioe.getMessage(), ioe);
        }
    }

    public void write(int data) {
        // Example: 258 is sent as bytes 02 01 00 00 and logged as "2 1 0 0 ".
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(data);
        byte[] sendingData = bb.array();
        logger.info("SocketClient: write integer " + data + " (as hex string: " + toHexString(sendingData) + ") ");
        try {
            socket.getOutputStream().write(sendingData, 0, sendingData.length);
        } catch (IOException ioe) {
            logger.error(ioe.getMessage(), ioe);
        }
    }

    /**
     * Masking with 0xff prints a byte such as -1 as ff instead of ffffffff; digits are not
     * zero-padded, so 0x02 prints as 2.
     */
    private String toHexString(byte[] data) {
        StringBuilder resultString = new StringBuilder();
        for (byte datum : data) {
            resultString.append(Integer.toHexString(datum & 0xff)).append(" ");
        }
        return resultString.toString();
    }
}
