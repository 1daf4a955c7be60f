/*
 * Shows the page's command entries as a checkable list and sends an entry's command to the control
 * API when its check changes. makePatchesList splits pageData.command on '|', takes each entry's
 * text before ':' as its label, and sizes the boolean values to the entry count. markPatchesList
 * then copies those states onto the adapter's rows. OnCheck writes the new state into values,
 * stores pageData and sends the entry's command with '%' replaced by FF or 00.
 */
package com.evvalor.home;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.evvalor.API.API;
import com.evvalor.API.ApiServer;
import com.evvalor.tools.ResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentPatches extends BaseFragment
{
    private PlaylistAdapter patchesAdapter;
    private boolean [] values;

    public static BaseFragment newInstance( long id) {
        return BaseFragment.newInstance( id, HomePagerAdapter.FRAGMENT_PATCHES);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = R.layout.item_patches;
        super.onCreateView( inflater, container, savedInstanceState);
        // The base showPage is called rather than the override, because the override would reach
        // patchesAdapter before it is created below.
        super.showPage();

        ListView listView = (ListView) page.findViewById(R.id.patch_listview);
        patchesAdapter = new PlaylistAdapter( getActivity());
        listView.setAdapter( patchesAdapter);

        // Play buttons are hidden, and only the check callback acts on this page.
        patchesAdapter.showPlayButtons( false);
        patchesAdapter.setOnButtonListener(
                new PlaylistAdapter.OnButtons() {
            @Override public void OnSelect( int num) {
            }
            @Override public void OnPlay( int num) {
            }

            @Override
            public void OnCheck(int num, boolean sel) {
                // An index past values is reported in a toast, and then nothing is stored or sent.
                if( num >= values.length) {
                    Toast.makeText( getActivity(), "wrong paramter index:" + num, Toast.LENGTH_LONG).show();
                }
                else {
                    values[num] = sel;
                    pageData.setValues( values);
                    PageModel.store( pageData);
                    String[] arr = pageData.command.split("\\|", -1); //cmd1:name&cmd2&cmd3|cmd4|...
                    String com = arr[ num];
                    // '%' is replaced before the label is cut, and only the text after the first
                    // ':' is sent. 'Amp:in=%' checked sends 'in=FF'.
                    com = com.replace( "%", sel ? "FF" : "00");
                    int pos = com.indexOf(':');
                    if (pos != -1) com = com.substring(pos + 1);
                    if (API.get(api).asControl() == null)
                        Toast.makeText(getActivity().getApplicationContext(), "RoomWrongAPIcast api=" + api + " id=" + id, Toast.LENGTH_LONG).show();
                    else if( ApiServer.checkIP( getActivity())) {
                        API.get(api).asControl().doWebCommand(com, new ResultCallback<Integer>() {
                            @Override
                            public void onResult(int code, Integer result) {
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
        });
        List<String> l = makePatchesList();
        patchesAdapter.setList( l);
        markPatchesList();
        return page;
    }

    private List<String> makePatchesList() {
        List<String> l = null;
        // With no command string the list is null, and values keeps its previous contents.
        if( pageData.command == null) Log.e("+++", "PatchesFragment::pageData.command = null");
        else {
            l = new ArrayList<>();
            String[] arr = pageData.command.split("\\|"); //cmd1:name&cmd2&cmd3|cmd4|...
            Log.e("+++", "makePatchesList(). pageData.values=" + pageData.stateValues + "<");
            // One slot per row: rows added after the values were stored start unchecked.
            values = Arrays.copyOf( pageData.getValues( new boolean[arr.length]), arr.length);
            Log.e("+++", "makePatchesList(). values.len=" + values.length);
            for (int i = 0; i < arr.length; i++)
                l.add( arr[ i].split( "\\:", 2)[ 0]);
        }
        return l;
    }

    /**
     * This runs after setList, so the check marks land on the new rows.
     */
    private void markPatchesList() {
        if( values != null) {
            for (int i = 0; i < values.length; i++) {
                patchesAdapter.setChecked(i, values[i]);
            }
        }
    }

    @Override protected void showPage() {
        super.showPage();
        List<String> l = makePatchesList();
        patchesAdapter.setList( l);
        markPatchesList();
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
