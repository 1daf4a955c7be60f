/*
 * Delivers one buffer per call to a fixed host and port over a fresh TCP connection. Each call
 * resolves the host name again, connects to the first address with a 1000 ms timeout, writes and
 * flushes the whole buffer, and closes the socket. Failures are reported as distinct return codes
 * instead of exceptions.
 */
package com.evvalor.tools;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class TcpSender {
    private static final String TAG = "+++";
    /**
     * Connect timeout in milliseconds.
     */
    private static final int TIMEOUT = 1000;
    private String serverUrl;
    private int serverPort;

    private InetAddress serverAddr;
    private Socket outSocket;
    private OutputStream mOut;

    public TcpSender(String url, int port) {
        serverUrl = url;
        serverPort = port;
    }

    /**
     * returns error code, 0 on success
     */
    public int send(byte[] buffer) {
        // Return codes: 0 success, 1 write failed, 2 no output stream, 3 connect failed, 5 unknown
        // host, 6 empty address list.
        int status = 0; // OK
        Log.i(TAG, "TcpSender.send...");

        // the server address
        try {
            // The name is resolved on every call, and only the first address is tried; the other
            // addresses are never used as a fallback.
            InetAddress[] addresses = InetAddress.getAllByName(serverUrl);
            if (addresses == null || addresses.length == 0 || addresses[0] == null) {
                Log.e(TAG, "ServerHost NOT found:" + serverUrl + " Error: available lists are empty");
                return 6;
            }
            serverAddr = addresses[0];

        } catch (UnknownHostException e) {
            Log.e(TAG, "ServerHost NOT found:" + serverUrl + " Error: " + e.getMessage());
            return 5;
        }
        Log.i(TAG, "ServerHost found OK:" + serverAddr.getHostAddress());
        // create a socket to make the connection with the server
        Log.i(TAG, "TCP: Connecting to server port " + serverPort + "...");
        try {
            outSocket = new Socket();
            outSocket.connect(new InetSocketAddress(serverAddr, serverPort), TIMEOUT);
        } catch (IOException e) {
            Log.e(TAG, "TCP: Connecting to port " + serverPort + " FAILED:" + e.getClass().getName() + ":"
                    + e.getMessage());
            // Closing the unconnected socket releases it before code 3 is reported.
            try { outSocket.close(); } catch (IOException ignored) { }
            outSocket = null;
            return 3;
        }
        if (outSocket == null) {
            Log.e(TAG, "TCP: Connecting to port. Socket=NULL");
            status = 3;
        } else {
            Log.i(TAG, "TCP: Connecting to server port OK");
            Log.i(TAG, "TCP: getting out Stream...");
            try {

                // getting the outputstream of the socket,
                mOut = outSocket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "TCP: cannot get OutputStream from socket");
                try { outSocket.close(); } catch (IOException ignored) { }

                return 2;
            }

            Log.i(TAG, "TCP: getting out Stream OK");
            Log.i(TAG, "TCP: write...:(" + buffer.toString() + ")");
            try {
                mOut.write(buffer, 0, buffer.length);
                mOut.flush();
            } catch (IOException e) {
                Log.e(TAG, "ERROR sending TCP " + e.getMessage());
                e.printStackTrace();
                try { outSocket.close(); } catch (IOException ignored) { }
                return 1;
            }
            Log.i(TAG, "TCP: write OK");
            Log.i(TAG, "TCP: close port...");
            // The data is already flushed at this point, so a failure to close is only logged and
            // the call still returns 0.
            try {
                outSocket.close();
                outSocket = null;
            } catch (IOException e) {
                Log.e(TAG, "ERROR closing socket " + e.getMessage());
                e.printStackTrace();
            }
            mOut = null;
            Log.i(TAG, "TCP: finish sending!");
        }
        return status;
    }
}
