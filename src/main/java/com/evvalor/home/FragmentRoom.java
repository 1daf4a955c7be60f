/*
 * Shows one room as a picture with an on/off switch, and lets the user flip it by swiping up or
 * down anywhere on the page. The state lives in pageData.stateValues as "1" or "0". Both showPage
 * and the touch handler read it and pass it to showSwitch, which picks the pictures. A swipe that
 * qualifies writes the new state, stores the page model and redraws. It then sends the page's
 * command, with its "%" filled in, through the control interface of the page's API and reports the
 * reply to HomeActivity.
 */
package com.evvalor.home;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.evvalor.API.API;
import com.evvalor.API.ApiServer;
import com.evvalor.tools.Pictures;
import com.evvalor.tools.ResultCallback;
import com.evvalor.tools.Utils;

public class FragmentRoom extends BaseFragment{
    private ImageView sw;
    /**
     * Smallest vertical step in pixels, between two move events, that flips the switch;
     * onActivityCreated replaces the starting 6 with the pixel size of 2dp.
     */
    private float stateLimit = 6;
    /**
     * Largest horizontal step in pixels that still counts as a vertical swipe, so diagonal drags
     * do not flip the switch.
     */
    private float blockStateLimit = 2;
    private byte cmdPort = 0;
    private byte cmdMask = 1;

    static public BaseFragment newInstance(long id){
        return BaseFragment.newInstance(id, HomePagerAdapter.FRAGMENT_ROOM);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        layout = R.layout.item_room;
        super.onCreateView(inflater, container, savedInstanceState);

        // sw must be set before showPage, because showSwitch does nothing while it is null.
        sw = (ImageView)page.findViewById(R.id.room_switch);
        showPage();

        View.OnTouchListener holdingTouch = new View.OnTouchListener() {
            // Position of the previous event, so each move is measured from the last move and not
            // from the first touch.
            private float prev_positionY ;
            private float prev_positionX ;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (pageData==null) {
                    Log.e("+++", "Room touch - pageData is NULL");
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    prev_positionY = event.getY();
                    prev_positionX = event.getX();
                    enableEdit(false); // disable !!!!
                }

                // Lifting or cancelling the touch releases the pager hold.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ((HomeActivity)getActivity()).blockPager(false);
                }

                if (event.getAction() == MotionEvent.ACTION_MOVE){
                    // A positive deltaY means the finger moved up since the last event, which asks
                    // for on; moving down asks for off.
                    float deltaY = prev_positionY-event.getY();
                    float deltaX = prev_positionX-event.getX();
                    prev_positionY = event.getY();
                    prev_positionX = event.getX();

                    boolean old_state = false;
                    if (pageData.stateValues!=null && pageData.stateValues.equals("1")){
                        old_state = true;
                    }

                    boolean new_state = false;
                    if (deltaY>0)
                        new_state = true;

                    // With stateLimit 6, a move from y=300 to y=290 while x changes by 1 gives
                    // deltaY 10 and deltaX 1, so a switch that is off turns on. The same move with
                    // x changing by 3 is ignored, and so is any move toward the state already set.
                    if (Math.abs(deltaY)>stateLimit && Math.abs(deltaX)<blockStateLimit && old_state != new_state) {
                        // The new state is saved and drawn before the API check, so the page shows
                        // it even when no command can be sent.
                        pageData.stateValues = new_state ? "1":"0";
                        PageModel.store(pageData);
                        showSwitch(pageData, new_state);
                        if (API.get(api).asControl()==null){
                            Toast.makeText(getActivity().getApplicationContext(), "RoomWrongAPIcast api="+api+" id="+id, Toast.LENGTH_LONG).show();
                            return true;
                        }
                        // Each "%" in the stored command becomes "FF" for on or "00" for off.
                        String cmd =  pageData.command.replace("%", new_state ? "FF" : "00");
                        if (ApiServer.checkIP(getActivity()))
                            API.get(api).asControl().doWebCommand(cmd, new ResultCallback<Integer>() {
                                @Override
                                public void onResult(int err, Integer payload) {
                                    // The reply can arrive after the fragment is detached, when
                                    // getActivity() is null.
                                    if (getActivity()==null)
                                        Log.e("+++","getActivity is null. probably Fragment is not attached");
                                    else
                                        ((HomeActivity) getActivity()).reportApiStatus(pageData.api, err, "controlAPI err:"+payload);
                                }
                            });
                    }
                }

                // Consuming ACTION_DOWN is what makes the later move and up events reach this
                // listener.
                return true;
            }
        };
        page.setOnTouchListener(holdingTouch);

        return page;
    }
    @Override
    public void showPage() {
        super.showPage();
        if (pageData == null)
            Log.e("+++","page data is NULL!!");
        else
            showSwitch(pageData, pageData.stateValues!=null && pageData.stateValues.equals("1"));

    }
    public void showSwitch(PageModel r, boolean st){
        // showPage calls this from inside onCreateView, and it returns until both the base picture
        // view and the switch view exist.
        if (pic ==null || sw== null)
            return;

        if (!st) {
            // A custom photo is a file name under App.PIC_PATH on external storage; a null or
            // empty name falls back to the built-in drawable.
            if (r.photoOff!=null && !r.photoOff.equals("")) {
                Pictures.show(pic, Environment.getExternalStorageDirectory() + App.PIC_PATH + r.photoOff);
            }else{
                pic.setImageResource(R.drawable.room_off);
            }
            sw.setImageResource(R.drawable.switch_off);
        }else {
            if (r.photoOn!=null && !r.photoOn.equals("")) {
                Pictures.show(pic, Environment.getExternalStorageDirectory() + App.PIC_PATH + r.photoOn);
            }else{
                pic.setImageResource(R.drawable.room_on);
            }
            sw.setImageResource(R.drawable.switch_on);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so swipes made before it use the starting 6 px limit.
        stateLimit = Utils.dp2px(getActivity(), 2);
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
