/*
 * Talks to a control server in two ways. doWebCommand sends a query over HTTP via WebTask and
 * hands back the reply's error field. sendHome packs a fixed 32-byte "set" frame and sends it over
 * the TCPClient created in the constructor. The HTTP address depends on Wi-Fi: the stored host
 * directly, or else the external IP from ApiServer plus natPort. start and stop only drive the TCP
 * client.
 */
package com.evvalor.API;

import android.content.Context;
import android.util.Log;

import com.evvalor.tools.ResultCallback;
import com.evvalor.tools.TCPClient;
import com.evvalor.tools.WebTask;
import com.evvalor.tools.WifiUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.json.JSONObject;

public class ApiControl extends API
{
    /**
     * Transient, so a deserialized ApiControl has no client; the constructor is what creates it.
     */
    private transient TCPClient serverApi;

    public ApiControl(Context c, String serv, int port)
    {
        super(c, serv, port);
        serverApi = new TCPClient(serv, 80, 80); // TODO: do we need TCP port here?
    }

    public void start(){serverApi.start();}

    /**
     * The null check covers an object whose transient client was never built.
     */
    public void stop(){ if (serverApi != null)serverApi.stop(); }

    public void doWebCommand(String cmd, final ResultCallback<Integer> callback)
    {
        String url;
        // On Wi-Fi the stored host is used as is. Otherwise, with natPort 1077, the URL host
        // becomes the external IP followed by ":1077".
        if (WifiUtils.isOn()) url = serverURL; else url = ApiServer.getIP() + ':' + natPort;

        Log.i("+++", "Control.doCommand..." + this.serverURL + '?' + cmd);
        new WebTask(context, "http://" + url + '?' + cmd, null, new ResultCallback<JSONObject>()
        {
            @Override
            public void onResult(int code, JSONObject data)
            {
                if (code==0 && data != null)
                {
                    Log.i("+++", "ControlAPI. comes:" + data);
                    // optInt yields 0 when the reply has no "error" key, so a reply without one
                    // reads as success.
                    int error = data.optInt("error");
                    callback.onResult(0, error);
                }
                else
                {
                    Log.e("+++", "ControlAPI::failed. Code:" + code + " data:" + data);
                    // On failure the WebTask code is passed on with a null value, so callers must
                    // check the code before unboxing.
                    callback.onResult(code, null);
                }
            }
        }).execute();
    }

    public void sendHome(int homePort, int bitMask, int value, final ResultCallback<String> callback)
    {
        // Without a network the callback fires at once, on the calling thread, and nothing is
        // sent.
        if (!TCPClient.isNetworkAvailable(context)) {
            callback.onResult(TCPClient.ERROR_NO_NETWORK, "No network available");
        } else {
            // Frame layout: bytes 0-2 hold "set", then port, bit mask and value, then a zero; the
            // remaining bytes of the 32 stay zero. Each int keeps only its low 8 bits, so a value
            // of 300 is sent as 44.
            byte []data = new byte[32];
            ByteBuffer b = ByteBuffer.wrap(data);
            b.put((byte)'s'); b.put((byte)'e'); b.put((byte)'t');
            b.put((byte)homePort); b.put((byte)bitMask); b.put((byte)value);
            b.put((byte)0);

            // The send-result callback does nothing, so the caller hears back only through the
            // message listener below.
            serverApi.send(data, new ResultCallback<Integer>()
                    {
                        @Override
                        public void onResult(int code, Integer errorCode) {
                        }
                    },
                    new TCPClient.OnMessageReceived()
                    {
                        @Override
                        public void messageReceived(int code, byte[] message)
                        {
                    if (message==null || message.length==0){
                        // this is OK
                        callback.onResult(0, "no data");
                    }else {
                        String s;
                        try
                        {
                            // Strip the trailing zero terminator
                            if (message[message.length - 1] == 0)
                            {
                                ByteBuffer b = ByteBuffer.wrap(message);
                                // Only one trailing zero is removed; a reply ending in two zeros
                                // still keeps one.
                                byte[] newArray = new byte[message.length - 1];
                                b.get(newArray, 0, message.length - 1);
                                message = newArray;
                            }
                            // Decodes the reply as Windows-1251. If the JVM lacks that charset, a
                            // fixed text is passed on with the same code.
                            s = new String(message, "Cp1251");
                        } catch (UnsupportedEncodingException e)
                        {
                            s = "error converting to Unicode";
                        }
                        callback.onResult(code, s);
                    }
                }
            });
        }
    }

}
