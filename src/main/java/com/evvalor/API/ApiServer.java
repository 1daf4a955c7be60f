/*
 * Wraps a public web API host reached through WebTask. getIp fetches this network's external IP
 * and stores it in a static field that the other API classes read via getIP when Wi-Fi is off.
 * doCommand sends an arbitrary action and reports the reply's error field. getInstance keeps one
 * shared object bound to the application context. checkIP acts as a gate for remote access: off
 * Wi-Fi with no IP known, it warns, starts a fresh lookup and returns false.
 */
package com.evvalor.API;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evvalor.tools.ResultCallback;
import com.evvalor.tools.WebTask;
import com.evvalor.tools.WifiUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer
{
    private final Context context;
    @SuppressLint("StaticFieldLeak")
    private static ApiServer instance;
    /**
     * Null until getIp succeeds, then replaced on each successful lookup; read by the other API
     * classes through getIP.
     */
    private static String homeIP;

    private static final String URL_API_SITE = "http://api-host.example/cgi-bin/api.pl?action=";

    static ApiServer getInstance(Context c){
        // Stores the application context rather than the caller's, so the long-lived singleton
        // does not hold on to an Activity.
        if (instance == null) instance = new ApiServer(c.getApplicationContext());
        return instance;
    }

    public ApiServer(Context c)
    {
        context = c;
    }

    public static String getIP(){ return homeIP; }

    public void getIp(final ResultCallback<String>callback)
    {
        Log.i("+++", "Server.getIP...");
        new WebTask(context, URL_API_SITE + "ip", null, new ResultCallback<JSONObject>()
        {
            @Override
            public void onResult(int code, JSONObject data)
            {
                if (code==0 && data != null)
                {
                    try {
                        // getString throws when "data" is missing, which sends the callback code 2
                        // and leaves homeIP unchanged.
                        homeIP = data.getString("data");
                        Log.e("+++", "SUCCESS! Home IP=" + homeIP);
                    } catch (JSONException e) {
                        Log.e("+++", "Getting Home IP error: JSON incorrect: " + data);
                        // The callback may be null, as when init or checkIP only want the IP
                        // stored, so every call through it is guarded.
                        if (callback!=null) callback.onResult(2, null);
                        return;
                    }
                    if (callback!=null) callback.onResult(0, homeIP);
                }
                else
                {
                    Log.e("+++", "ServerAPI::getIP failed. Code:" + code + " data:" + data);
                    if (callback!=null) callback.onResult(code, null);
                }
            }
        }).execute();
    }

    public void doCommand(String cmd, final ResultCallback<Integer> callback)
    {
        Log.i("+++", "Sensors.doCommand..." + cmd);
        // The command is appended after "action=" as is, so it must already be valid query text.
        new WebTask(context, URL_API_SITE + cmd, null, new ResultCallback<JSONObject>()
        {
            @Override
            public void onResult(int code, JSONObject data)
            {
                if (code==0 && data != null)
                {
                    Log.i("+++", "ServerAPI comes:" + data);
                    int error = data.optInt("error");
                    // A reply without an "error" key yields 0 here.
                    callback.onResult(0, error);
                }
                else
                {
                    Log.e("+++", "SeeverAPI::failed. Code:" + code + " data:" + data);
                    callback.onResult(code, null);
                }
            }
        }).execute();
    }

    public static boolean checkIP(Activity activity)
    {
        // On Wi-Fi the check always passes, because requests then go to each server's stored host.
        if (!WifiUtils.isOn())
        {
            String ip = ApiServer.getIP();
            if (TextUtils.isEmpty(ip))
            {
                Toast.makeText(activity, "External IP is not defined!", Toast.LENGTH_LONG).show();
                // The new lookup finishes later, so this call still returns false and the caller
                // must try again afterwards.
                ApiServer.getInstance(activity).getIp(null);
                return false;
            }
            else
            {
                Toast.makeText(activity, "IP:" + ip, Toast.LENGTH_LONG).show();
            }
        }
        return true;
    }
}
