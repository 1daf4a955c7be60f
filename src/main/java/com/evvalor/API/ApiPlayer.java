/*
 * Controls a music server over TCP. Each command is a short text keyword, sometimes with an
 * argument appended, sent through a TCPClient on fixed ports. The text or integer reply comes back
 * through a ResultCallback. Both send helpers check network availability first and answer
 * ERROR_NO_NETWORK without sending. getList splits the semicolon-separated playlist and caches it,
 * getListPos records the current position, and getCurrentListItem combines those two cached values
 * without any network call.
 */
package com.evvalor.API;

import android.content.Context;
import android.util.Log;

import com.evvalor.tools.ResultCallback;
import com.evvalor.tools.TCPClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApiPlayer extends API
{
    private static TCPClient tcpClient;
    /**
     * Both ports are read only when an ApiPlayer is constructed, so changing them later affects
     * only players built afterwards.
     */
    public static int MUSIC_SERVER_PORT = 5100;
    public static int MUSIC_CLIENT_PORT = 5101;
    /**
     * Stays null until the first successful getList; later failures leave the previous list in
     * place.
     */
    private ArrayList<String> cachedList = null;
    /**
     * Last position reported by the server, used as an index into cachedList.
     */
    private int currentPlayerPos = 0;

    public ApiPlayer(Context c, String serv, int port)
    {
        super(c, serv, port);
        tcpClient = new TCPClient(serv, MUSIC_SERVER_PORT, MUSIC_CLIENT_PORT);
    }

    public void start(){ tcpClient.start(); }

    public void stop(){ if (tcpClient != null) tcpClient.stop(); }

    /**
     * Without a network the callback gets ERROR_NO_NETWORK and a null result, on the calling
     * thread. Otherwise the client's code and text reply are forwarded unchanged.
     */
    private void sendCommand(String cmd, final ResultCallback<String> callback)
    {
        if (!TCPClient.isNetworkAvailable(context)) callback.onResult(TCPClient.ERROR_NO_NETWORK, null);
        else
        {
            tcpClient.sendGetString(cmd, new ResultCallback<String>() {
                @Override
                public void onResult(int code, String result) {
                    callback.onResult(code, result);
                }
            });
        }
    }

    /**
     * Integer counterpart of sendCommand, with the same no-network short cut and the result
     * forwarded as is.
     */
    private void sendCommandGetInt(String cmd, final ResultCallback<Integer> callback)
    {
        if (!TCPClient.isNetworkAvailable(context))
            callback.onResult(TCPClient.ERROR_NO_NETWORK, null);
        else
            tcpClient.sendGetInt(cmd, new ResultCallback<Integer>() {
                @Override
                public void onResult(int code, Integer result) {
                    callback.onResult(code, result);
                }
            });
    }

    /**
     * Each of these wrappers sends a fixed keyword through sendCommand and returns the server's
     * text reply.
     */
    public void sendUpVolume(final ResultCallback<String> callback){sendCommand("UpVolume", callback);}
    public void sendDnVolume(final ResultCallback<String> callback){sendCommand("DnVolume", callback);}
    public void sendPlay(final ResultCallback<String> callback){sendCommand("Play", callback);}
    public void sendStop(final ResultCallback<String> callback){sendCommand("Stop", callback);}
    public void sendPause(final ResultCallback<String> callback){sendCommand("Pause", callback);}
    public void sendNext(final ResultCallback<String> callback){sendCommand("Next", callback);}
    public void sendPrev(final ResultCallback<String> callback){sendCommand("Prev", callback);}
    public void getListPos(final ResultCallback<Integer> callback)
    {
        sendCommandGetInt("Pos", new ResultCallback<Integer>() {
            @Override
            public void onResult(int code, Integer result) {
                // The stored position changes only on code 0, so a failed query keeps the last
                // known value.
                if (code == 0) currentPlayerPos = result;
                callback.onResult(code, result);
            }
        });
    }
    public void sendExit(final ResultCallback<String> callback){sendCommand("Exit", callback);}
    public void sendMess(final ResultCallback<String> callback){sendCommand("Mess", callback);}
    /**
     * The position is appended as decimal text, so pos 12 sends "GoN12".
     */
    public void sendGoto(int pos, final ResultCallback<String> callback){sendCommand("GoN" + pos, callback);}

    public void getCachedList(final ResultCallback<List<String>>callback)
    {
        // Answers synchronously from the cache, with no request; before any successful getList the
        // list passed is null.
        callback.onResult(0, cachedList);
    }

    public int getCachedListSize()
    {
        return cachedList==null?0:cachedList.size();
    }

    /**
     * Fetches the playlist with "List". On success the result is parsed, cached and returned. On
     * failure, or a null reply, the code is kept and an empty list is returned.
     */
    public void getList(final ResultCallback<List<String>>callback)
    {
        Log.i("+++", "PlayerAPI.getList...");
        sendCommand("List", new ResultCallback<String>()
        {
            @Override
            public void onResult(int code, String result)
            {
                if (code!=0)
                {
                    Log.e("+++", "ApiPlayer.getList().Error:" + code);
                }
                else
                {
                    Log.i("+++", "ApiPlayer.getList().OK:" + (result==null?"null":result.length()));
                }
                // a failed request keeps its code, and its error text is no list
                if (code!=0 || result==null)
                {
                    callback.onResult(code, new ArrayList<String>());
                }
                else
                {
                    ArrayList<String> res;
                    // "a;b;c" gives [a, b, c], and String.split drops trailing empty parts, so
                    // "a;b;" gives [a, b]. Without a semicolon, "a" gives [a] and an empty reply
                    // gives an empty list.
                    if (result.contains(";"))
                    {
                        res = new ArrayList<>(Arrays.asList(result.split(";")));
                    }
                    else
                    {
                        res = new ArrayList<>();
                        if (!result.isEmpty()) res.add(result);
                    }
                    cachedList = res;
                    callback.onResult(code, res);
                }
            }
        });
    }

    /**
     * Fire-and-forget: the file name is appended directly after "AddF", and the reply is only
     * logged. addDir does the same with "AddD".
     */
    public void addFile(String filename)
    {
        sendCommand("AddF" + filename, new ResultCallback<String>()
        {
            @Override
            public void onResult(int code, String result) {
                Log.i("+++", "AddFile " + result);
            }
        });
    }

    public void addDir(String filename)
    {
        sendCommand("AddD" + filename, new ResultCallback<String>() {
            @Override
            public void onResult(int code, String result) {
                Log.i("+++", "AddDir " + result);
            }
        });
    }

    public void getDirFiles(String path, final ResultCallback<List<String>>callback)
    {
        sendCommand("DirF" + path, new ResultCallback<String>() {
            @Override
            public void onResult(int code, String result) {
                Log.i("+++", "Files list comes:" + result);
                // Unlike getList, an empty reply splits into one empty string, and the code is
                // passed on even when it marks a failure. getDirDirs parses its reply the same
                // way.
                ArrayList<String> res = result==null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(result.split(";")));
                callback.onResult(code, res);
            }
        });
    }

    public void getDirDirs(String path, final ResultCallback<List<String>>callback) {
        sendCommand("DirD" + path, new ResultCallback<String>() {
            @Override
            public void onResult(int code, String result) {
                Log.i("+++", "Dir list comes:" + result);
                ArrayList<String> res = result==null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(result.split(";")));
                callback.onResult(code, res);
            }
        });
    }

    public String getCurrentListItem()
    {
        // Returns null when there is no cache, the cache is empty, or the stored position is past
        // its end. With three items and position 3, the result is null.
        return (cachedList==null||cachedList.size()==0||currentPlayerPos>=cachedList.size())?null:cachedList.get(currentPlayerPos);
    }
}
