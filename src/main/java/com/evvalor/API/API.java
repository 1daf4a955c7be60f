/*
 * Keeps a process-wide registry of home servers, each a music, sensor or control endpoint, in a
 * static array addressed by position. init loads the saved list through UniPrefs, or seeds four
 * defaults when nothing is saved. It then rebuilds every entry through addInstance so each gets
 * its live fields, writes the list back and asks ApiServer for the external IP. Callers reach
 * servers by index with get or idxByIP, narrow them with asControl, asPlayer or asSensor, and
 * drive them with startAll and stopAll. init must run before the other static accessors; size is
 * the only one that handles an unset array.
 */
package com.evvalor.API;

import android.content.Context;
import android.util.Log;

import com.evvalor.tools.ArrayUtils;
import com.evvalor.tools.UniPrefs;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public abstract class API implements Serializable
{
    /**
     * Registry of live server objects; a server's position here is the index returned by
     * addInstance and accepted by get.
     */
    private static API [] apis;
    private static final String PREF_SERVERS_ARRAY = "ServersList";

    public enum ApiType {API_TYPE_MUSIC, API_TYPE_SENSOR, API_TYPE_CONTROL};

    /**
     * Marked transient, so Java serialization skips it; a restored object has no Context until it
     * is rebuilt through addInstance.
     */
    protected transient Context context;
    /**
     * Host reached directly while on Wi-Fi, and the exact string idxByIP matches against.
     */
    public String serverURL;
    /**
     * Port on the external address, used when Wi-Fi is off; zero marks an entry saved without one.
     */
    public int natPort;
    public boolean status;

    public static String
    getTypeName(Class <? extends API> clazz){
        // Compares full class names, so only the three concrete types get a label: ApiSensor.class
        // gives "Sensor", while any other subclass gives "?".
        return clazz.getName().equals(ApiPlayer.class.getName())?"Music":
                clazz.getName().equals(ApiSensor.class.getName())?"Sensor":
                clazz.getName().equals(ApiControl.class.getName())?"Control":"?";
    }

    public static void init(Context c)
    {
        UniPrefs<API> pref = new UniPrefs<>(c, API.class);
        List<API>servers = pref.loadArray(PREF_SERVERS_ARRAY);
        // Cleared so the rebuild below starts from an empty registry; without this a second init
        // would append every server again after the old ones.
        apis = null;
        // With no saved list, four default servers are registered with their NAT ports; save below
        // then persists them for the next start.
        if (servers == null || servers.size()==0)
        {
            API.addInstance(c, "192.168.0.3", 1060, ApiType.API_TYPE_MUSIC);
            API.addInstance(c, "192.168.0.98", 1077, ApiType.API_TYPE_CONTROL);
            API.addInstance(c, "192.168.0.99", 1075, ApiType.API_TYPE_SENSOR);
            API.addInstance(c, "192.168.0.97", 1076, ApiType.API_TYPE_CONTROL);
        }
        else
        {
            // Fill in NAT ports missing from older saved server lists
            for(int i=0; i<servers.size(); i++)
            {
                API serv = servers.get(i);
                // Only entries still at zero are patched, and only for the three known hosts; any
                // other host keeps port zero.
                if (serv.natPort==0)
                {
                    if (serv.serverURL.equals("192.168.0.98")) serv.natPort = 1077;
                    if (serv.serverURL.equals("192.168.0.97")) serv.natPort = 1076;
                    if (serv.serverURL.equals("192.168.0.3")) serv.natPort = 1060;
                    servers.set(i, serv);
                }
                // the saved servers are data only: each is made anew with its connections
                API.addInstance(c, serv.serverURL, serv.natPort, serv instanceof ApiPlayer ? ApiType.API_TYPE_MUSIC :
                        serv instanceof ApiSensor ? ApiType.API_TYPE_SENSOR : ApiType.API_TYPE_CONTROL);
            }
        }
        // Writes the rebuilt list, including any patched ports or seeded defaults, so the next
        // init loads it as is.
        save(c);
        // Starts an asynchronous lookup of the external IP that off-Wi-Fi requests use; the null
        // callback means the result is only stored.
        ApiServer.getInstance(c).getIp(null);
    }

    public static void save(Context c)
    {
        UniPrefs<API> pref = new UniPrefs<>(c, API.class);
        pref.saveArray(Arrays.asList(apis), PREF_SERVERS_ARRAY);
    }

    public API(Context c, String serv, int port)
    {
        context = c;
        serverURL = serv;
        natPort = port;
    }

    /**
     * Each call grows the array by one and puts the new server in the last slot, so earlier
     * indices keep their meaning. On a fresh registry the fourth call returns 3.
     */
    public static int addInstance(Context context, String server, int natPort, ApiType type)
    {
        if (apis == null) apis = new API[1];
        else apis = ArrayUtils.expand(apis, 1);
        // If type matches none of the branches, the new slot holds null, which startAll and
        // stopAll skip.
        API api = null;
        if (type == ApiType.API_TYPE_MUSIC) api = new ApiPlayer(context, server, natPort);
        if (type == ApiType.API_TYPE_SENSOR) api = new ApiSensor(context, server, natPort);
        if (type == ApiType.API_TYPE_CONTROL) api = new ApiControl(context, server, natPort);

        apis[apis.length-1] = api;
        return apis.length-1;
    }

    /**
     * An index past the end logs an error and yields a FakeAPI rather than null, so start and stop
     * on it only log.
     */
    public static API get(int n)
    {
        API api;
        if (n>=apis.length){
            Log.e("+++", "API.get("+n+") but size=" + apis.length);
            api = new FakeAPI(null, null, 0);
        }else{
            api = apis[n];
        }
        return api;
    }

    public abstract void start();
    public abstract void stop();

    /**
     * Returns null with a log instead of throwing ClassCastException; callers must check the
     * result. asPlayer and asSensor work the same way.
     */
    public ApiControl asControl()
    {
        if (!(this instanceof ApiControl))
        {
            Log.e("+++", "Cannot cast " + this.getClass().getName() + " as ApiControl");
            return null;
        }
        return (ApiControl)this;
    }

    public ApiPlayer asPlayer()
    {
        if (!(this instanceof ApiPlayer))
        {
            Log.e("+++", "Cannot cast " + this.getClass().getName() + " as ApiPlayer");
            return null;
        }
        return (ApiPlayer)this;
    }

    public ApiSensor asSensor()
    {
        if (!(this instanceof ApiSensor))
        {
            Log.e("+++", "Cannot cast " + this.getClass().getName() + " as ApiSensor");
            return null;
        }
        return (ApiSensor)this;
    }

    /**
     * Linear search on exact string equality; returns the first match or -1 when no server has
     * that host.
     */
    public static int idxByIP(String s)
    {
        for(int i=0; i<apis.length; i++){
            if (apis[i].serverURL.equals(s)) return i;
        }
        return -1;
    }

    public static int size()
    {
        return apis==null?0:apis.length;
    }

    public static void startAll()
    {
        for(API api:apis) { if (api != null) api.start(); }
    }

    public static void stopAll()
    {
        for(API api:apis) { if (api != null) api.stop(); }
    }

    /**
     * Placeholder returned by get for an out-of-range index; its start and stop only log an error.
     */
    private static class FakeAPI extends API
    {
        FakeAPI(Context c, String serv, int port) { super(c, serv, port); }
        @Override
        public void start() { Log.e("+++", "Cannot start Fake API"); }
        @Override
        public void stop() { Log.e("+++", "Cannot stop Fake API"); }
    }
}
