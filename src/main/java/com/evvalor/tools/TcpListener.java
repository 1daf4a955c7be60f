/*
 * Accepts connections on a local port in a background task and hands each connection's full
 * content to a MessageComesListener. Connections are served one at a time. The loop accepts a
 * connection, reads it in 1024-byte chunks until end of stream or an error, and grows a buffer to
 * hold everything read. It then calls the listener once with the last read result and the bytes,
 * and closes the connection. start launches the loop, and stop ends it by clearing mRun and
 * closing the sockets, which makes a blocked accept fail.
 */
package com.evvalor.tools;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class TcpListener {
    private static final String TAG = "+++";
    private InputStream mIn;
    /**
     * volatile because stopClient clears it from another thread while the background loop checks
     * it.
     */
    private volatile boolean mRun = false;

    // sends message received notifications
    private MessageComesListener internalListener = null;

    /**
     * Resolved only for logging; the server socket binds the port on every local address.
     */
    private InetAddress clientAddr;
    private int clientPort;

    private ServerSocket serverSocket;
    private Socket inSocket;

    public TcpListener(int port, MessageComesListener callback) {
        clientPort = port;
        internalListener = callback;
    }

    /**
     * Starts listening on the client port in background
     */
    public void start() {
        Log.i(TAG, "TCPlistener: start()");

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Log.i(TAG, "TCPlistener: ServerAddress...");

                try {
                    // A failed lookup ends the task before the port is opened, so no replies are
                    // ever received.
                    clientAddr = InetAddress.getByName("localhost");

                } catch (UnknownHostException e) {
                    Log.e(TAG, "TCPlistener: Unknown Host:" + e.getMessage());
                    return null;
                }

                Log.i(TAG, "TCPlistener: ClientHost found OK:" + clientAddr.getHostAddress());
                Log.i(TAG, "TCPlistener: Connecting to client port " + clientPort + "...");
                // open the listening socket
                try {
                    // If the port cannot be bound, for example because it is already in use, the
                    // task ends with mRun still false.
                    serverSocket = new ServerSocket(clientPort);
                } catch (IOException e) {
                    Log.e(TAG, "TCPlistener: Connecting to clientport " + clientPort + " FAILED:"
                            + e.getClass().getName() + ":" + e.getMessage());
                    inSocket = null;
                    return null;
                }
                Log.i(TAG, "TCPlistener: Connected to client port " + clientPort + " OK");

                mRun = true;
                while (mRun) {
                    Log.i(TAG, "TCPlistener: listen...");

                    // client listens for incoming messages
                    try {
                        // Blocks until a connection arrives. After stopClient closes or clears
                        // serverSocket this throws, inSocket stays null, and the loop ends because
                        // mRun is false.
                        inSocket = serverSocket.accept();
                    } catch (Exception e) {
                        Log.e(TAG, "TCPlistener: accept socket Error: " + e.getClass().getName() + " :"
                                + e.getMessage());
                    }

                    // While the loop is still running, a failed accept simply retries.
                    if (inSocket == null) continue;

                    Log.i(TAG, "TCPlistener: - something comes");
                    // Reading InputStream
                    try {
                        // getting the inputstream of the socket,
                        mIn = inSocket.getInputStream();
                    } catch (IOException e) {
                        Log.e(TAG, "TCPlistener: Error getting InputStream from socket:" + e.getClass().getName() + ":"
                                + e.getMessage());
                        e.printStackTrace();
                    }

                    Log.i(TAG, "TCPlistener: - inSocket OK, now reading...");
                    // Each read of up to 1024 bytes reallocates outBuffer to the old size plus the
                    // new bytes, so a 2500-byte reply read as 1024, 1024 and 452 bytes leaves
                    // buffers of 1024, 2048 and 2500 bytes.
                    byte buffer[] = new byte[1024];
                    ByteBuffer outBuffer = null;
                    int read = 1;
                    // Stops when read returns -1 at end of stream, or on an IOException, which
                    // leaves read at the previous positive count; if getInputStream failed, mIn is
                    // null and nothing is read.
                    while (read > 0 && mIn != null) {

                        try {
                            read = mIn.read(buffer, 0, 1024);

                            if (read > 0) {
                                Log.i(TAG, "Rcv: read=" + read);
                                // The capacity equals the bytes gathered so far, since each buffer
                                // is allocated to the exact total.
                                int existingSize = (outBuffer == null ? 0 : outBuffer.capacity());
                                Log.i(TAG, "Rcv: newbuffer sz=" + (read + existingSize));
                                ByteBuffer newBuffer = ByteBuffer.allocate(read + existingSize);
                                if (outBuffer != null) newBuffer.put(outBuffer.array(), 0, existingSize);
                                newBuffer.put(buffer, 0, read);

                                outBuffer = newBuffer;
                            } else break;

                        } catch (IOException e) {
                            Log.e(TAG, "TCPlistener: error reading socket:" + e.getClass().getName() + ":"
                                    + e.getMessage());
                            break;
                        }
                    }


                    // notify the listener. data came
                    if (internalListener != null && outBuffer != null) internalListener.onMessageComes(read, outBuffer.array());

                    // Each connection is closed after at most one notification, so every reply
                    // packet needs its own connection.
                    mIn = null;
                    try {
                        inSocket.close();
                        inSocket = null;
                    } catch (Exception e) {
                        Log.e(TAG, "TCPlistener: Error closing input socket");
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                Log.i(TAG, "TCP run() completed");
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        else task.execute(new Void[0]);
    }

    /**
     * Close the connection and release the members
     */
    public void stop() {
        Log.i(TAG, "TCPlistener: stop()");
        stopClient();
    }

    /**
     * Also clears the socket fields so isConnected turns false; mIn is only cleared here when a
     * server socket existed.
     */
    public void stopClient() {
        Log.i(TAG, "Stopping TCPlistener");
        mRun = false;
        if (inSocket != null) {

            try {
                inSocket.close();
                inSocket = null;
            } catch (Exception e) {
                Log.e(TAG, "TCPlistener: Error closing input socket");
            }
        }
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "Exception closing local socket");
            }
            serverSocket = null;
            mIn = null;
        }
    }

    /**
     * True only while a connection's stream is held for reading in the loop.
     */
    public boolean isConnected() {
        return mIn != null;
    }

    // Notified with the last read result and all the data received on a connection
    public interface MessageComesListener {
        /**
         * readMessageCode is the final read result: -1 at end of stream, otherwise the last byte
         * count when a read error stopped the loop.
         */
        void onMessageComes(int readMessageCode, byte[] message);
    }
}
