/*
 * Queries a sensor server over HTTP via WebTask, with no lasting connection, so start and stop do
 * nothing. getList sends the data command and turns the reply's "data" array into SensorData
 * records. doCommand sends any query string, such as the COMMAND constants, and returns the
 * reply's error field. Both pick the address the same way: the stored host on Wi-Fi, otherwise
 * ApiServer's external IP with natPort.
 */
package com.evvalor.API;

import android.content.Context;
import android.util.Log;

import com.evvalor.tools.ResultCallback;
import com.evvalor.tools.WebTask;
import com.evvalor.tools.WifiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiSensor extends API
{
    public static final String COMMAND_CHECK = "CHECK&UI=JSON";
    public static final String COMMAND_DATA = "UI=JSON";
    public static final String COMMAND_STORE = "CHECK&SAVE&UI=JSON";
    /**
     * The %idx% and %text% markers must be replaced by the caller before passing this to
     * doCommand; nothing in this class substitutes them.
     */
    public static final String COMMAND_NAME = "NAME[%idx%=%text%]&UI=JSON";
    public static final String COMMAND_ENUM = "ENUM&UI=JSON";

    public ApiSensor(Context c, String serv, int port)
    {
        super(c, serv, port);
    }

    public void start() { }
    public void stop() { }

    /**
     * One element of the reply's "data" array, filled from its id, value, comment and error keys.
     */
    public static class SensorData
    {
        public String id;
        public float value;
        public String comment;
        public int error;
    }

    public void getList(final ResultCallback<List<SensorData>>callback)
    {
        Log.i("+++", "Sensors.getList...");
        String url;
        // On Wi-Fi the stored host is used; otherwise the external IP from ApiServer plus natPort,
        // which stays null until getIp has succeeded.
        if (WifiUtils.isOn()) url = serverURL; else url = ApiServer.getIP() + ':' + natPort;

        new WebTask(context, "http://" + url + '?'+COMMAND_DATA, null, new ResultCallback<JSONObject>()
        {
            @Override
            public void onResult(int code, JSONObject data)
            {
                if (code==0 && data != null)
                {
                    ArrayList<SensorData> res = new ArrayList<>();
                    try {
                        // A missing key or a wrong type in any element aborts the whole list: the
                        // callback gets code 2 and null, never a partial list.
                        JSONArray arr = data.getJSONArray("data");
                        for(int i=0; i<arr.length(); i++){
                            JSONObject obj = arr.getJSONObject(i);
                            SensorData item = new SensorData();
                            item.id = obj.getString("id");
                            // The JSON number is read as a double and narrowed to float.
                            item.value = (float)obj.getDouble("value");
                            item.comment = obj.getString("comment");
                            item.error = obj.getInt("error");
                            res.add(item);
                        }
                    } catch (JSONException e) {
                        callback.onResult(2, null);
                        return;
                    }
                    callback.onResult(0, res);
                }
                else
                {
                    Log.e("+++", "SensorAPI::LoadList failed. Code:" + code + " data:" + data);
                    // Transport failures pass the WebTask code through with a null list.
                    callback.onResult(code, null);
                }
            }
        }).execute();
    }

    public void doCommand(String cmd, final ResultCallback<Integer> callback)
    {
        Log.i("+++", "Sensors.doCommand..." + cmd);

        String url;
        if (WifiUtils.isOn()) url = serverURL; else url = ApiServer.getIP() + ':' + natPort;

        new WebTask(context, "http://" + url + '?' + cmd, null, new ResultCallback<JSONObject>()
        {
            @Override
            public void onResult(int code, JSONObject data)
            {
                if (code==0 && data != null)
                {
                    Log.i("+++", "SensorAPI.setName() List comes:" + data);
                    // optInt gives 0 when "error" is absent, so the callback then reports no
                    // error.
                    int error = data.optInt("error");
                    callback.onResult(0, error);
                }
                else
                {
                    Log.e("+++", "SensorAPI::setName failed. Code:" + code + " data:" + data);
                    callback.onResult(code, null);
                }
            }
        }).execute();
    }
}
