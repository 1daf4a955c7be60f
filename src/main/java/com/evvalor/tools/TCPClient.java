/*
 * Exchanges framed binary requests and replies with a server: each request goes out on its own
 * short outgoing connection through TcpSender, and the server answers on a separate local port
 * watched by TcpListener. Every request becomes a Download keyed by a session id in the downloads
 * map. The id travels in the 8-byte little-endian header of the request and comes back in the
 * header of each reply packet, which is how messageComes finds the request to append to. One send
 * runs at a time, guarded by the static busy flag, and requests made meanwhile wait as
 * STATE_TO_SEND until sendPending picks one after a send finishes or a reply completes. start must
 * be called before replies can arrive, and the string, text-reply and int-reply helpers all funnel
 * into the byte-array send.
 */
package com.evvalor.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import com.evvalor.home.App;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;

public class TCPClient {

    private static final String TAG = "+++";
    /**
     * Values of Download.state; sendPending looks for requests in STATE_TO_SEND.
     */
    private static final int STATE_TO_SEND = 1;
    private static final int STATE_WAIT_REPLY = 2;
    private static final int STATE_PARTLY = 3;
    private static final int STATE_COMES = 4;
    /**
     * Static and shared by all instances, so session ids are unique across clients in the process;
     * starting from a random value, each new Download takes the current value and bumps it by one,
     * so ids run consecutively and wrap from Integer.MAX_VALUE to Integer.MIN_VALUE.
     */
    private static int seed = new SecureRandom().nextInt();
    private final String serverUrl;
    private TcpListener listener;
    // sends requests to the server
    private final TcpSender sender;
    // handles the replies coming from the server and dispatches them to the matching download
    public TcpListener.MessageComesListener messageComes = new TcpListener.MessageComesListener() {
        // Holds the request matched by the current packet; it is looked up again on every call, so
        // nothing carries over between packets.
        Download down = null;

        @Override
        public void onMessageComes(int read, byte[] input) {
            Log.i(TAG, "TCP COMES: read=" + read + " size=" + input.length);
            int dsize = 0;
            int session = 0;

            // Every reply packet starts with a 4-byte little-endian total payload size and a
            // 4-byte session id; anything shorter than that header cannot be matched and is
            // dropped.
            if (input != null && input.length >= 8) {
                ByteBuffer b = ByteBuffer.wrap(input);
                b.order(ByteOrder.LITTLE_ENDIAN);
                dsize = b.getInt();
                session = b.getInt();
                down = downloads.get(session);
                // Packets for unknown or killed sessions are dropped, so a late packet never
                // revives a finished download.
                if (down == null) {
                    if (read == -1) {
                        Log.i(TAG, "TCP COMES: session NOT found=" + session + "BUT this is normal! it is already completed and deleted");
                        return;
                    }
                    Log.i(TAG, "TCP COMES: session NOT found=" + session);
                    return;
                }
                Log.i(TAG, "TCP COMES: session found=" + session);
            } else {
                Log.i(TAG, "TCP COMES: reply too short, ignored");
                return;
            }

            // The size is taken from the first packet that finds it unset, and later headers don't
            // change it; a first packet with dsize 3000 and 1000 payload bytes leaves the download
            // partial at 1000 of 3000.
            if (down.size == 0) down.size = dsize;

            // read is the listener's last read result, and -1 means the connection closed at end
            // of stream; this packet is then taken as the final one whatever the declared size, so
            // the payload is delivered, the session removed and one queued request started.
            if (read == -1) {
                Log.i(TAG, "TCP COMES: session=" + session + " after the Last (-1)");
                down.state = STATE_COMES;
                // the payload follows the 8-byte header, after what earlier packets brought
                ByteBuffer lastBuffer = ByteBuffer.allocate(down.data.length + input.length - 8);
                lastBuffer.put(down.data);
                lastBuffer.put(input, 8, input.length - 8);
                down.data = lastBuffer.array();
                // The callback runs on the listener's background thread and before kill, so
                // getProgress still finds the session while it runs.
                down.callback.messageReceived(0, down.data);
                kill(session);
                sendPending();
                return;
            }

            // A non-negative read means the listener's loop stopped without reaching end of
            // stream, for instance after a read error that left read at its last byte count;
            // completion is then judged by the declared size.
            if (read >= 0) {
                Log.i(TAG, "TCP COMES: session=" + session + " next packet comes");
                down.state = STATE_PARTLY;
                ByteBuffer appendBuffer = ByteBuffer.allocate(down.data.length + input.length - 8);
                appendBuffer.put(down.data);
                appendBuffer.put(input, 8, input.length - 8);
                down.data = appendBuffer.array();
                appendBuffer.clear();
                // the packet that completes the payload's size is the last one
                if (down.data.length >= down.size) {
                    Log.i(TAG, "TCP COMES: session=" + session + " this packet was LAST, closing");
                    down.state = STATE_COMES;
                    // Shows the size and the first characters of the finished payload through the
                    // app's alert before the callback gets it.
                    datAlert("downFinished", down.data);
                    down.callback.messageReceived(0, down.data);
                    kill(session);
                    sendPending();
                }
            }
        }
    };
    /**
     * a list of requests, some of them might be in the process of exchange
     */
    private SparseArray<Download>downloads;

    /**
     * Constructor of the class.
     *
     * @param url
     *            server host to send requests to
     * @param sendPort
     *            server port for requests
     * @param listenPort
     *            local port where the replies come
     */
    public TCPClient(String url, int sendPort, int listenPort) {
        serverUrl = url;
        downloads = new SparseArray<>();
        // Both helpers are only created here; nothing listens until start() runs the listener's
        // background loop.
        listener = new TcpListener(listenPort, messageComes);
        sender = new TcpSender(serverUrl, sendPort);
    }

    /**
     * Gives false when the context or its application context is null, when no active network is
     * reported, or when that network is not connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        if (context != null && context.getApplicationContext() != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            result = activeNetwork != null && activeNetwork.isConnected();
        }
        return result;
    }


    /**
     * Decodes data as Cp1251 and shows the size plus at most the first 20 characters; if the
     * charset is unsupported, a fixed error text is shown instead.
     */
    private void datAlert(String from, byte[] data){
        String text;
        try {
            text = new String(data, "Cp1251");
            App.getApp().alert("TCP " + from + " sz=" + data.length + "\r\n" + text.substring(0, Math.min(20, text.length())));
        } catch (UnsupportedEncodingException e) {
            text = "errEncoding";
            App.getApp().alert("TCP " + from + " sz=" + data.length + "\r\n" + text);
        }
    }

    public void start() {
        listener.start();
    }

    /**
     * Close the connection and release the members
     */
    public void stop() {
        listener.stop();
    }

    // =============================================================================================

    public static final int ERROR_NO_NETWORK = 2;

    /**
     * Encodes the message as US-ASCII, where characters outside ASCII become '?', and returns the
     * new session id, or 10 without creating a session if the charset is unavailable. A send
     * failure reaches callback with the sender's code as status; on success nothing is passed on
     * until the reply arrives.
     */
    public int send(String message, OnMessageReceived callback) {
        Log.i(TAG, "ServerAPI: send(" + message + ")...");

        byte[] b;
        try {
            b = message.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Cannot encode UTF16 to ANSI:" + message);
            return 10;
        }
        return send(b, new ResultCallback<Integer>() {

            @Override
            public void onResult(int code, Integer result) {
                if (code != 0) {
                    Log.i(TAG, "Send error:" + code);
                    // zero-terminated "error"
                    callback.messageReceived(code, new byte[]{101, 114, 114, 111, 114, 0});

                } else {
                    Log.i(TAG, "Send OK");
                }
            }
        }, callback);
    }

    /**
     * Delivers the reply as text: a null or empty reply yields status 0 with "no data"; otherwise
     * one trailing zero byte is dropped and the rest decoded as Cp1251, so bytes {0x41, 0x42, 0}
     * give "AB" with the reply's status.
     */
    public int sendGetString(String message, final ResultCallback<String> callback) {
        return send(message, new TCPClient.OnMessageReceived() {

            @Override
            public void messageReceived(int status, byte[] message) {
                if (message == null || message.length == 0) {
                    callback.onResult(0, "no data");
                } else {
                    String result = "error converting to Unicode";
                    try {
                        // remove trailing zero
                        if (message[message.length - 1] == 0) {
                            ByteBuffer b = ByteBuffer.wrap(message);
                            byte[] s = new byte[message.length - 1];
                            b.get(s, 0, message.length - 1);

                            message = s;
                        }
                        result = new String(message, "Cp1251");
                    } catch (UnsupportedEncodingException e) {
                        // keep the default error text
                    }
                    callback.onResult(status, result);
                }
            }
        });
    }
    /**
     * Reads the reply's first four bytes as a little-endian int, so {0x2A, 0, 0, 0} gives 42;
     * extra bytes are ignored, and a null or shorter reply ends in the catch with status 1 and
     * result 0.
     */
    public int sendGetInt(String message, final ResultCallback<Integer> callback) {
        return send(message, new TCPClient.OnMessageReceived() {

            @Override
            public void messageReceived(int status, byte[] message) {
                Integer result;
                try {
                    ByteBuffer b = ByteBuffer.wrap(message);
                    b.order(ByteOrder.LITTLE_ENDIAN);
                    result = b.getInt();
                    callback.onResult(status, result);
                } catch (Exception e) {
                    result = 0;
                    callback.onResult(1, result);
                }
            }
        });
    }

    /**
     * Sends the request to the server, or queues it while another one is being sent.
     *
     * @return the session id of the request
     */
    public int send(byte[] buffer, ResultCallback<Integer> sendCallback, OnMessageReceived responseCallback) {
        Log.i(TAG, "ServerAPI: send(byte[])...");
        // Download's constructor assigns the session id, and the entry goes into downloads before
        // any send starts so that an early reply can still be matched.
        Download down = new Download();
        down.callback = responseCallback;
        down.sendCallback = sendCallback;
        down.request = buffer;
        downloads.put(down.session, down);
        Log.i(TAG, "ServerAPI: seession created:" + down.session);

        // While a sendAsync task is still running the request is parked in STATE_TO_SEND, and
        // sendPending sends it later with its stored sendCallback.
        if (busy) {
            Log.i(TAG, "ServerAPI: seession created and send() postponed");
            down.state = STATE_TO_SEND;
            return down.session;
        }
        down.state = STATE_WAIT_REPLY;
        sendAsync(down,sendCallback);

        return down.session;
    }

    /**
     * Static, so it is shared by every TCPClient instance; set in sendAsync and cleared in
     * onPostExecute on the main thread.
     */
    private volatile static boolean busy = false;

    private void sendAsync(final Download down, final ResultCallback<Integer> sendCallback){
        // Set before the task is queued so that a send() called meanwhile parks its request
        // instead of starting another transfer.
        busy = true;
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                Log.i(TAG, "In Background...");

                // header: request length and session id, followed by the request
                byte[] header = new byte[down.request.length + 8];
                // For a 5-byte request with session 7 the frame is 13 bytes: 05 00 00 00, then 07
                // 00 00 00, then the request itself.
                ByteBuffer h = ByteBuffer.wrap(header);
                h.order(ByteOrder.LITTLE_ENDIAN);
                h.putInt(down.request.length);
                h.putInt(down.session);

                Log.i(TAG, "TCP Sent: session=" + down.session + " size=" + (down.request.length));
                h.put(down.request);

                Log.i(TAG, "call to sender.send()...");
                int res = 0;
                // The lock lets only one task at a time use the sender, whose socket and stream
                // are fields shared between calls.
                synchronized (sender) {
                    res = sender.send(header);
                }

                Log.i(TAG, "send OK (maybe). status=" + res + " look forward for return packets");
                // Stored on the Download; the sender returns 0 on success and a positive code on
                // failure.
                down.sendError = res;
                return res;
            }

            @Override
            protected void onPostExecute(Integer result) {
                busy = false;
                // The sender's status is passed to sendCallback as both the code and the result.
                if (sendCallback != null) sendCallback.onResult(result, result);
                // a request queued while this one was being sent goes out now
                sendPending();

                super.onPostExecute(result);
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        else task.execute(new Void[0]);

    }

    /**
     * Starts at most one parked request, the first in the SparseArray's ascending session-id
     * order; each started send calls back here when it finishes, so parked requests go out one
     * after another.
     */
    private void sendPending() {
        int nsize = downloads.size();
        for(int i=0;i<nsize;i++){
            Download down = downloads.valueAt(i);
            if (down.state == STATE_TO_SEND) {
                down.state = STATE_WAIT_REPLY;
                sendAsync(down, down.sendCallback);
                break;
            }
        }
    }

    /**
     * get total size of a particular download
     */
    public int getSize(int session){
        // Returns -1 for an unknown or killed session, and 0 until the first reply packet sets the
        // declared size.
        Download down = downloads.get(session);
        if (down==null)return -1;
        return down.size;
    }

    /**
     * get the number of bytes received so far for a particular download
     */
    public int getProgress(int session){
        // Returns -1 for an unknown session; otherwise the payload bytes gathered so far, which is
        // 0 before any reply.
        Download down = downloads.get(session);
        if (down==null)return -1;

        return down.data.length;
    }

    /**
     * deletes a particular session.
     * also it deletes a Download item from the list.
     */
    public void kill(int session){
        // Unknown sessions are ignored; after removal, later packets for this id are dropped by
        // messageComes.
        Download down = downloads.get(session);
        if (down!=null)
            downloads.remove(down.session);
    }

    // ============================================================================================

    public static byte[] stringToBytesUTFCustom(String str) {
        // Writes each UTF-16 char as two bytes, high byte first, so "Ab" becomes {0x00, 0x41,
        // 0x00, 0x62}.
        char[] buffer = str.toCharArray();
        byte[] b = new byte[buffer.length << 1];
        for (int i = 0; i < buffer.length; i++) {
            int bpos = i << 1;
            b[bpos] = (byte) ((buffer[i] & 0xFF00) >> 8);
            b[bpos + 1] = (byte) (buffer[i] & 0x00FF);
        }
        return b;
    }

    public static String bytesToStringUTFCustom(byte[] bytes) {
        // Reverses stringToBytesUTFCustom: each pair of bytes, high byte first, forms one char; an
        // odd last byte is ignored, so 3 bytes give 1 char.
        char[] buffer = new char[bytes.length >> 1];
        for (int i = 0; i < buffer.length; i++) {
            int bpos = i << 1;
            char c = (char) (((bytes[bpos] & 0x00FF) << 8) + (bytes[bpos + 1] & 0x00FF));
            buffer[i] = c;
        }
        return new String(buffer);
    }

    // ================================================================

    /**
     * A single request and its reply
     */
    private class Download {
        /**
         * Field initializers run before the constructor body, so session takes the current seed
         * and the constructor then increments it.
         */
        private int session = seed;

        public Download(){
            seed++;
        }

        public OnMessageReceived callback;
        ResultCallback<Integer> sendCallback;
        public int sendError = 0; // SEND status error code. gives an error if the data was unable to send
        /**
         * Total payload size from the reply header; 0 until the first packet arrives.
         */
        int size;
        /**
         * Starts empty so that appending and getProgress work before any packet arrives.
         */
        byte[]data = new byte[0];
        int state =0; // 1 - waiting to be sent, 2 - sent and waiting for a reply, 3 - reply partly received, 4 - reply received
        /**
         * Raw request bytes; sendAsync adds the length and session header when sending.
         */
        byte[]request;
    }

    // ===============================================================================

    /**
     * Public interface for the callback to be invoked when a task has completed.
     */
    public interface OnMessageReceived {
        /**
         * status is 0 for a delivered reply; send failures pass the sender's error code instead.
         */
        public void messageReceived(int status, byte[] message);

    }
}
