/*
 * Shows one on/off switch row for each entry of the page's command string, split on '|', and sends
 * that entry's command to the control API when a switch is flipped. showSwitches rebuilds the rows
 * from pageData and loads the stored states into the shared values array. The switch listener
 * updates values, stores pageData, then sends the command with '%' replaced by FF or 00. Each
 * switch is tagged with its row index, which links it back to its command entry and its slot in
 * values. A touch listener on the page blocks the home pager during presses and vertical slides,
 * and blocks or frees slider children by horizontal movement.
 */
package com.evvalor.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalor.API.API;
import com.evvalor.API.ApiServer;
import com.evvalor.tools.ResultCallback;
import com.evvalor.tools.Utils;
import com.evvalor.views.OSlider;
import com.evvalor.views.OSwitch;

public class FragmentMultiroom extends BaseFragment
{
    /**
     * Container that showSwitches empties and refills and blockSliders walks. It is null until
     * onCreateView runs, and showSwitches checks for that.
     */
    private LinearLayout base;

    public static BaseFragment newInstance( long id) {
        return BaseFragment.newInstance( id, HomePagerAdapter.FRAGMENT_MULTIROOM);
    }

    /**
     * The layout id is set before the base call, and page is read only after that call returns.
     * showPage(true) builds the rows before the touch listener is attached.
     */
    @Override public View onCreateView( LayoutInflater infl, ViewGroup container, Bundle savedInstanceState) {
        layout = R.layout.item_levels;
        super.onCreateView(infl, container, savedInstanceState);
        base = (LinearLayout) page.findViewById( R.id.sliders_base);
        showPage( true);

        View.OnTouchListener holdingTouch =
                new View.OnTouchListener() {
                    // Last touch position. It is updated on every DOWN and MOVE, so each MOVE
                    // measures only the step since the previous event.
                    private float prev_positionX;
                    private float prev_positionY;

                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event){
                        // Without pageData the event is only logged, but it is still consumed by
                        // the return below.
                        if( pageData == null) Log.i( "+++", "onTouch:: pageData not found");
                        else {
                            // A press blocks the pager at once, so the page does not start swiping
                            // while a row is touched. UP or CANCEL releases the block again.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                prev_positionY = event.getY();
                                prev_positionX = event.getX();
                                ((HomeActivity) getActivity()).blockPager(true);
                                enableEdit( false);
                            }
                            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                                ((HomeActivity) getActivity()).blockPager(false);
                            }
                            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                // Deltas are previous minus current, so a positive deltaX means
                                // the finger moved left. If blockLimit is 3 px, a vertical step of
                                // 4 px blocks the pager, while a step of 2 px changes nothing.
                                float deltaY = (prev_positionY - event.getY());
                                float deltaX = (prev_positionX - event.getX());
                                prev_positionY = event.getY();
                                prev_positionX = event.getX();
                                if (Math.abs(deltaY) > blockLimit)  // slide up/down
                                {
                                    ((HomeActivity) getActivity()).blockPager(true);
                                }
                                // This is re-evaluated on every move. A leftward step of more than
                                // 2 px blocks the sliders, and any other step frees them again.
                                blockSliders( deltaX > blockStateLimit);
                            }
                        }
                        // Returning true consumes every event, DOWN included, so the page keeps
                        // getting the MOVE, UP and CANCEL events of the same gesture.
                        return true;
                    }
                };
        page.setOnTouchListener( holdingTouch);
        return page;
    }

    /**
     * Runs for each switch flip. The switch's tag is the row index set in showSwitches.
     */
    OSwitch.OnChangeListener switchListener =
        new OSwitch.OnChangeListener() {
            @Override
            public void OnChange( OSwitch v, boolean val) {
                if( pageData == null) Log.e( "+++", "Room touch - pageData is NULL");
                else {
                    enableEdit( false);

                    int num = (int) v.getTag();
                    // values may be null or shorter than the rows, so it is grown before the
                    // write. The old entries are kept, and the new length is the command entry
                    // count, or num+1 when num lies past that. With 2 stored values, 5 entries and
                    // num 3, the new length is 5; with 3 entries it is 4.
                    if( values == null || num >= values.length) {
                        Log.e("+++", "Index more than values.size!");
                        int [] oldValues = values;
                        String[] arr = pageData.command.split("\\|", -1);
                        if( num >= arr.length) {
                            Log.e("+++", "Index even more than data.command size!");
                        }
                        values = new int[ (num >= arr.length ? num+ 1 : arr.length)];
                        for( int i = 0; oldValues != null && i < oldValues.length; i++) values[i] = oldValues[ i];
                    }
                    ViewGroup vg = (ViewGroup) v.getParent();
                    // The lamp is looked up in the switch's parent row, so each row's image
                    // follows its own switch.
                    ImageView lamp = (ImageView) vg.findViewById(R.id.lamp);
                    lamp.setImageResource(val ? R.drawable.lamp_on : R.drawable.lamp);

                    // The state is stored before anything is sent, so it is kept even when the API
                    // cast fails or checkIP returns false.
                    values[ num] = (val ? 1 : 0);
                    pageData.setValues( values);
                    PageModel.store( pageData);

                    if (API.get(api).asControl() == null)
                        Toast.makeText(getActivity().getApplicationContext(), "RoomWrongAPIcast api=" + api + " id=" + id, Toast.LENGTH_LONG).show();
                    else {
                        // The text before the first ':' is the row label and is cut off, and '%'
                        // marks where the state goes. 'Hall:set?l=%' switched on is sent as
                        // 'set?l=FF'. An entry without ':' is sent whole.
                        String cmd = getCommand(num);
                        if( cmd != null) {
                            int pos = cmd.indexOf(':');
                            if (pos != -1) cmd = cmd.substring(pos + 1);

                            cmd = cmd.replace( "%", val ? "FF" : "00");

                            if( ApiServer.checkIP( getActivity())) {
                                API.get(api).asControl().doWebCommand( cmd, new ResultCallback<Integer>() {
                                    @Override
                                    public void onResult(int code, Integer result) {
                                        // The reply can arrive after the fragment has left its
                                        // activity. In that case nothing is reported.
                                        if (getActivity() == null)
                                            Log.e("+++", "getActivity is null. probably Fragment is not attached");
                                        else {
                                            ((HomeActivity) getActivity()).reportApiStatus(pageData.api, code, "controlAPI err:" + result);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        };

    /**
     * Returns the value of the first pair, in an '&'-separated string, whose name equals pName, or
     * null if there is none. A pair must split into exactly two parts. For 'a=1&b=2' and 'b' the
     * result is '2'. 'c=x=y' is skipped, and so is 'a=', because split drops its trailing empty
     * part.
     */
    private String getParameter( String comm, String pName) {
        String [] params = comm.split( "&");
        for( String param : params) {
            String [] nameAndVal = param.split( "=");
            if( nameAndVal.length == 2 && nameAndVal[ 0].equals( pName)) return nameAndVal[ 1];
        }
        return null;
    }

    /**
     * Returns row num's raw entry, label included. It returns null when there is no command string
     * or num is out of range. The -1 limit keeps trailing empty entries, so 'a|b|' has three
     * entries, the same count showSwitches builds rows for.
     */
    private String getCommand( int num) {
        String ret = null;
        if( pageData.command != null) {
            String[] arr = pageData.command.split("\\|", -1); //cmd1:name&cmd2&cmd3|cmd4|...
            ret = ((num < arr.length && num >= 0) ? arr[num] : null);
        }
        return ret;
    }

    /**
     * Switch states by row index, 0 or 1. showSwitches loads them from pageData, and the switch
     * listener writes and stores them.
     */
    private int [] values;
    // HomeActivity shows the page anew after its settings
    @Override protected void showPage() {
        showPage( true);
    }

    /**
     * force is not read. Every call refreshes the base page and rebuilds all rows.
     */
    public void showPage( boolean force) {
        super.showPage();
        showSwitches();
    }

    private void showSwitches() {
        if( base == null) Log.e( "+++", "ShowSliders returned: no base view");
        else {
            // Old rows are removed first, so a rebuild leaves no stale rows. With no command
            // string the container stays empty.
            base.removeAllViews();
            if( pageData.command != null) {
                String[] arr = pageData.command.split("\\|", -1); //cmd1:name&cmd2&cmd3|cmd4|...

                values = pageData.getValues(new int[arr.length]);
                for (int i = 0; i < arr.length; i++) {
                    // Limit 2 splits only at the first ':', so the label is the text before it. An
                    // entry without ':' shows its whole text as the label.
                    String[] pair = arr[i].split( "\\:", 2);
                    View dev = inflater.inflate(R.layout.item_switch, base, false);
                    OSwitch oswitch = (OSwitch) dev.findViewById( R.id.room_switch);
                    ImageView lamp = (ImageView) dev.findViewById( R.id.lamp);
                    TextView tl = (TextView) dev.findViewById(R.id.level_debug);
                    tl.setText( pair[ 0]);
                    base.addView(dev);
                    // The index tag is how the switch listener finds the row's command and its
                    // slot in values.
                    oswitch.setTag( i);
                    oswitch.setOnChangeListener(switchListener);
                    // Rows with no stored state are shown switched off.
                    if( values != null && i < values.length) {
                        oswitch.setValue( values[ i] != 0);
                        lamp.setImageResource( values[ i] != 0 ? R.drawable.lamp_on : R.drawable.lamp);
                    }
                    else oswitch.setValue( false);
                }
            }
        }
    }

    /**
     * Only children that are OSlider views change; other children are left as they are.
     */
    private void blockSliders( boolean val) {
        int cnt = base.getChildCount();
        for( int i = 0; i < cnt; i++) {
            View v = base.getChildAt( i);
            if( v instanceof OSlider) ((OSlider) v).setBlocked( val);
        }
    }

    /**
     * Vertical step in pixels above which a move blocks the pager. The 6 here holds only until
     * onActivityCreated sets it from Utils.dp2px for 1.
     */
    private float blockLimit = 6.f;
    /**
     * Leftward step in pixels above which the sliders are blocked. Unlike blockLimit, it is never
     * rescaled.
     */
    private float blockStateLimit = 2.f;

    @Override public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated( savedInstanceState);
        blockLimit = Utils.dp2px( getActivity(), 1);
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
