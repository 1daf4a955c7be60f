/*
 * Lists the player's playlist entries with play buttons, lets the user add files from the server,
 * and reloads the list on demand. doLoadList either takes the player's cached list, when asked to
 * and that list is not empty, or fetches the list while the refresh button shows progress.
 * displayList then fills the adapter or shows an error or empty text in the status view.
 * currentPlayerPos is set when a row is selected or played, and is selected again after each load.
 */
package com.evvalor.home;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalor.API.API;
import com.evvalor.dialogs.MenuDialog;
import com.evvalor.tools.ResultCallback;
import com.evvalor.views.ProgressButton;

import java.util.List;

public class FragmentPlaylist extends BaseFragment
{
    private ListView listView;
    private Button add;
    private PlaylistAdapter playlistAdapter;
    private ProgressButton refresh;
    private TextView status;
    /**
     * Passed as the folder to list when adding files. It is not changed in this class, so every
     * listing asks for the empty path.
     */
    private String currentPath = "";
    /**
     * Row selected again after a load. It starts at 0, so the first row is selected until another
     * one is picked.
     */
    public int currentPlayerPos;

    public static BaseFragment newInstance( long id) {
        return BaseFragment.newInstance( id, HomePagerAdapter.FRAGMENT_PLAYLIST);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = R.layout.item_playlist;
        super.onCreateView( inflater, container, savedInstanceState);
        // The base showPage is used because the override only loads the list once the adapter
        // exists; the first load starts at the end of this method instead.
        super.showPage();
        listView = (ListView) page.findViewById(R.id.player_listview);
        playlistAdapter = new PlaylistAdapter( getActivity());
        listView.setAdapter(playlistAdapter);
        playlistAdapter.showPlayButtons( true);
        playlistAdapter.setOnButtonListener(
                new PlaylistAdapter.OnButtons() {
                    @Override public void OnSelect( int num) {
                        currentPlayerPos = num;
                    }
                    @Override public void OnPlay( int num) {
                        currentPlayerPos = num;
                        // Play is sent only after the goto reply has code 0, so playback starts on
                        // the chosen entry. A failed goto is only logged, and nothing plays.
                        API.get(api).asPlayer().sendGoto( num, new ResultCallback<String>() {
                            @Override
                            public void onResult(int code, String result) {
                                if( code != 0) Log.e( "+++", "GoTo Error");
                                else {
                                    Log.i( "+++", "GoTo success");
                                    API.get(api).asPlayer().sendPlay( new ResultCallback<String>() {
                                        @Override
                                        public void onResult(int code, String result) {
                                            Log.i( "+++", "Play OK:" + code);
                                        }
                                    });
                                }
                            }
                        });
                    }

                    @Override
                    public void OnCheck(int num, boolean sel) {
                    }

        });

        refresh = (ProgressButton) page.findViewById(R.id.playlist_refresh);
        refresh.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                // false skips the cache, so this button always fetches the list from the device.
                doLoadList( false);
            }
        });
        add = (Button) page.findViewById(R.id.playlist_add);
        add.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                // The server's files are offered in a menu; the chosen one is added and the list
                // reloaded. A failed listing goes to the status panel and offers no menu.
                API.get(api).asPlayer().getDirFiles( currentPath, new ResultCallback<List<String>>() {
                    @Override
                    public void onResult(int code, List<String> files) {
                        listView.post( new Runnable() {
                            @Override
                            public void run() {
                                // the page may have been left before the listing came
                                if( getActivity() == null)
                                    return;
                                if( code != 0) {
                                    ((HomeActivity) getActivity()).reportApiStatus( pageData.api, code, "cannot list the server's files");
                                    return;
                                }
                                MenuDialog dlg = new MenuDialog( getActivity());
                                for( int i = 0; i < files.size(); i++)
                                    dlg.addItem( new MenuDialog.MenuDialogItem( i, 0, files.get( i)));
                                dlg.setListener( new MenuDialog.MenuDialogListener() {
                                    @Override
                                    public void onClick( MenuDialog.MenuDialogItem item) {
                                        // addFile gets no callback here, so the list is reloaded
                                        // right after the call returns.
                                        API.get(api).asPlayer().addFile( item.text);
                                        doLoadList( false);
                                    }
                                });
                                dlg.show();
                            }
                        });
                    }
                });
            }
        });
        status = (TextView) page.findViewById( R.id.status);
        // The first load also fetches from the device rather than the cache.
        doLoadList( false);
        return page;
    }

    /**
     * When cached is true, the player's cached list is used only if it holds entries; an empty
     * cache falls through to a device fetch. For example, showPage(false) with 4 cached entries
     * shows them without a request, but with 0 it fetches.
     */
    private void doLoadList( boolean cached) {
        if( cached && API.get(api).asPlayer().getCachedListSize() > 0)
            API.get(api).asPlayer().getCachedList( new ResultCallback<List<String>>() {
                @Override
                public void onResult(int code, List<String> result) {
                    displayList( code, result);
                }
            });
        else {
            // Progress is shown for the request and cleared in the posted runnable on the UI
            // thread, together with the list update.
            refresh.setProgress( true);
            API.get(api).asPlayer().getList( new ResultCallback<List<String>>() {
                @Override
                public void onResult(int code, List<String> result) {
                    listView.post( new Runnable() {
                               @Override
                               public void run() {
                                   refresh.setProgress( false);
                                   displayList( code, result);
                               }
                           });
                }
            });
        }
    }

    private void displayList( int code, List<String> l) {
        // A failure shows 'Error:' and the code, for example 'Error:3', and leaves the adapter's
        // rows as they were.
        if( code != 0) {
            status.setText( "Error:" + code);
            status.setVisibility( View.VISIBLE);
        }
        else {
            status.setText( "Empty");
            // A null list with code 0 shows 'Empty' and also keeps the old rows. An empty list
            // clears the adapter and shows the list-empty label instead.
            if( l == null) {
                status.setVisibility( View.VISIBLE);
            }
            else {
                status.setVisibility( View.GONE);
                if (l == null || l.size() == 0) {
                    Log.i( "+++", "ShowList... LIST EMPTY");
                    playlistAdapter.setList( null);
                    status.setText( R.string.label_list_empty);
                    status.setVisibility( View.VISIBLE);
                }
                else {
                    status.setVisibility( View.GONE);
                    playlistAdapter.setList( l);
                    // The remembered position is selected again in every newly loaded list.
                    playlistAdapter.setSelected( currentPlayerPos);
                }
            }
        }
    }

    /**
     * Only logs the position; nothing on the page changes.
     */
    private void askStatus() {
        Log.i( "+++", "ask ListPos");
        API.get(api).asPlayer().getListPos( new ResultCallback<Integer>() {
            @Override
            public void onResult(int code, Integer result) {
                if( code == 0) {
                    Log.i( "+++", "ListPos OK(PlayList). pos=" + result);
                }
                else {
                    Log.e( "+++", "ListPos ERROR. code=" + code);
                }
            }
        });
    }

    // HomeActivity shows the page anew after its settings, with the list from the device
    @Override protected void showPage() {
        // The base refresh runs first, then showPage(true) loads the list from the device.
        super.showPage();
        showPage( true);
    }

    /**
     * force true fetches from the device, while false lets doLoadList use the cache. Nothing
     * happens before onCreateView has made the adapter. The load is posted to listView so it runs
     * on the UI thread.
     */
    public void showPage( boolean force) {
        if( playlistAdapter != null)
            listView.post(new Runnable() {
                @Override
                public void run() {
                    doLoadList( !force);
                }
            });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
