/*
 * Gives a remote player's transport and volume buttons and a status line showing the current list
 * entry. Each button sends one player command through API.get(api).asPlayer() and reports the
 * reply code to HomeActivity. After prev, next, play, stop and pause it calls askStatus, which on
 * success has showStatus post the current entry, or an empty-list note, to the status view.
 * askStatus also runs once when the view is created, so the line is filled on opening.
 */
package com.evvalor.home;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evvalor.API.API;
import com.evvalor.tools.ResultCallback;

public class FragmentPlayer extends BaseFragment
{
    private TextView status;
    /**
     * These are looked up from page in onCreateView, and each gets its own click listener there.
     */
    private Button prev, next, play, stop, pause, inc, dec;

    public static BaseFragment newInstance( long id) {
        return BaseFragment.newInstance( id, HomePagerAdapter.FRAGMENT_PLAYER);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = R.layout.item_player;
        super.onCreateView( inflater, container, savedInstanceState);
        // showPage is not overridden here, so this is the base page set-up, run before the views
        // are looked up.
        showPage();

        status = (TextView) page.findViewById( R.id.player_status);
        prev = (Button) page.findViewById(R.id.player_prev);
        next = (Button) page.findViewById(R.id.player_next);
        play = (Button) page.findViewById(R.id.player_play);
        stop = (Button) page.findViewById(R.id.player_stop);
        pause = (Button) page.findViewById(R.id.player_pause);
        inc = (Button) page.findViewById(R.id.player_incvol);
        dec = (Button) page.findViewById(R.id.player_decvol);
        prev.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                // Each reply checks getActivity first, because it can arrive after the fragment
                // has left its activity. In that case nothing is reported or refreshed.
                API.get(api).asPlayer().sendPrev(new ResultCallback<String>() {
                    @Override
                    public void onResult(int code, String result) {
                        if (getActivity() != null) {
                            ((HomeActivity) getActivity()).reportApiStatus(pageData.api, code, result);
                            askStatus();
                        }
                    }
                });
            }
        });
        next.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                API.get(api).asPlayer().sendNext(new ResultCallback<String>() {
                    @Override
                    public void onResult(int code, String result) {
                        if (getActivity() != null) {
                            ((HomeActivity) getActivity()).reportApiStatus(pageData.api, code, result);
                            askStatus();
                        }
                    }
                });
            }
        });
        play.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                API.get(api).asPlayer().sendPlay( new ResultCallback<String>() {
                    @Override
                    public void onResult(int code, String result) {
                        if (getActivity() != null) {
                            ((HomeActivity) getActivity()).reportApiStatus(pageData.api, code, result);
                            askStatus();
                        }
                    }
                });
            }
        });
        stop.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                API.get(api).asPlayer().sendStop(new ResultCallback<String>() {
                    @Override
                    public void onResult(int code, String result) {
                        if (getActivity() != null) {
                            ((HomeActivity) getActivity()).reportApiStatus(pageData.api, code, result);
                            Log.i("+++", "Stop OK");
                            askStatus();
                        }
                    }
                });
            }
        });
        pause.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                API.get(api).asPlayer().sendPause(new ResultCallback<String>() {
                    @Override
                    public void onResult(int code, String result) {
                        if (getActivity() != null) {
                            ((HomeActivity) getActivity()).reportApiStatus(pageData.api, code, result);
                            Log.i("+++", "pause OK");
                            askStatus();
                        }
                    }
                });
            }
        });
        inc.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                // The volume replies only report the status; the shown entry is not read again.
                API.get(api).asPlayer().sendUpVolume(new ResultCallback<String>() {
                    @Override
                    public void onResult(int code, String result) {
                        if (getActivity() != null) {
                            ((HomeActivity) getActivity()).reportApiStatus(pageData.api, code, result);
                        }
                    }
                });
            }
        });
        dec.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                API.get(api).asPlayer().sendDnVolume(new ResultCallback<String>() {
                    @Override
                    public void onResult(int code, String result) {
                        if (getActivity() != null) {
                            ((HomeActivity) getActivity()).reportApiStatus(pageData.api, code, result);
                        }
                    }
                });
            }
        });
        // status is already set by this point, so the first showStatus can fill it.
        askStatus();
        return page;
    }

    /**
     * Asks for the list position; on success the player takes it as its current entry and
     * showStatus shows that entry. A failure leaves the status text unchanged.
     */
    private void askStatus() {
            Log.i("+++", "ask ListPos");
            API.get(api).asPlayer().getListPos(new ResultCallback<Integer>() {
                @Override
                public void onResult(int code, Integer result) {
                    // Only code 0 leads to showStatus. The position in result is just logged, and
                    // the text shown is read from the player's cached list.
                    if (code == 0) {
                        Log.i("+++", "ListPos OK(Player). pos=" + result);
                        showStatus();
                    } else {
                        Log.e("+++", "ListPos ERROR. code=" + code);
                    }
                }
            });
    }

    private void showStatus() {
        // Nothing is shown before onCreateView has found the view. An empty cached list shows the
        // empty note. If the list has entries but no current item, the text stays as it was.
        if( status != null) {
            // Texts are posted to the view so they are set on the UI thread, since this runs
            // from an API callback.
            if (API.get(api).asPlayer().getCachedListSize() == 0)
                status.post(new Runnable() {
                    @Override
                    public void run() {
                        status.setText( "List is Empty");
                    }
                });
            else {
                String item = API.get(api).asPlayer().getCurrentListItem();
                if (item != null) {
                    status.post(new Runnable() {
                        @Override
                        public void run() {
                            status.setText(item);
                        }
                    });
                }
            }
        }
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
