package com.evvalor.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

/**
 * One HTTP GET off the UI thread. The callback gets, on the UI thread, code 0 and the answer as a
 * JSON object; TCPClient.ERROR_NO_NETWORK without a network (nothing is sent); ERROR_CONNECTION
 * or ERROR_FORMAT and null when the request fails or the answer is not a JSON object.
 */
public class WebTask extends AsyncTask<Void, Void, JSONObject> {
    public static final int ERROR_CONNECTION = 1;
    public static final int ERROR_FORMAT = 3;
    private static final int TIMEOUT = 5000;

    private final Context context;
    private final String url;
    private final Map<String, String> headers;
    private final ResultCallback<JSONObject> callback;
    private int code = 0;

    public WebTask(Context context, String url, Map<String, String> headers, ResultCallback<JSONObject> callback) {
        this.context = context;
        this.url = url;
        this.headers = headers;
        this.callback = callback;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        if (!TCPClient.isNetworkAvailable(context)) {
            code = TCPClient.ERROR_NO_NETWORK;
            return null;
        }
        HttpURLConnection conn = null;
        try {
            // What a URL can't hold goes percent-encoded (a space as %20, other letters as UTF-8);
            // escapes that the caller made stay as they are.
            URL u = new URL(url);
            String encoded = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef()).toASCIIString()
                    .replaceAll("%25([0-9A-Fa-f]{2})", "%$1");
            conn = (HttpURLConnection) new URL(encoded).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) conn.setRequestProperty(h.getKey(), h.getValue());
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int read; (read = in.read(buffer)) > 0; ) body.write(buffer, 0, read);
                return new JSONObject(body.toString("UTF-8"));
            }
        } catch (IOException | URISyntaxException e) {
            Log.e("+++", "WebTask " + url + " failed: " + e.getMessage());
            code = ERROR_CONNECTION;
        } catch (JSONException e) {
            Log.e("+++", "WebTask " + url + " answered no JSON object: " + e.getMessage());
            code = ERROR_FORMAT;
        } finally {
            if (conn != null) conn.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        callback.onResult(code, result);
    }
}
