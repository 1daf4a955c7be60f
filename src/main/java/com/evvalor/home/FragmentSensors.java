/*
 * Lists the sensors reported by the page's API, one row per sensor with its name, its value and an
 * edit button, and lets the user rename a sensor through a text dialog. onCreateView, refresh and
 * the refresh button all go through showPage. It does nothing while the fragment is detached or
 * its views are missing; otherwise it asks the sensor interface for the list and shows a spinner
 * until the reply. The reply reports its status to HomeActivity and, without error, hands the list
 * to showSensors, which rebuilds the rows. A rename is shown in the row at once and sent as a name
 * command for that row's index.
 */
package com.evvalor.home;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalor.API.API;
import com.evvalor.API.ApiSensor;
import com.evvalor.API.ApiServer;
import com.evvalor.tools.InputTextDialog;
import com.evvalor.tools.ResultCallback;
import com.evvalor.views.ProgressButton;

import java.util.List;

public class FragmentSensors extends BaseFragment {
    private LinearLayout base;
    private ProgressButton btRefresh;
    /**
     * Built anew on every showPage, so each request carries its own reply handler.
     */
    private ResultCallback<List<ApiSensor.SensorData>> getListListener;

    static BaseFragment newInstance(long id) {
        return BaseFragment.newInstance(id, HomePagerAdapter.FRAGMENT_SENSORS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = R.layout.item_sensors;
        super.onCreateView(inflater, container, savedInstanceState);

        base = (LinearLayout) page.findViewById(R.id.sliders_base);
        btRefresh = (ProgressButton) page.findViewById(R.id.bt_refresh);

        // btRefresh is already bound here, so this first call passes showPage's guard and starts
        // the first load.
        showPage();

        btRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage();
            }
        });

        return page;
    }

    public void refresh() {
        // getView() stays null until onCreateView has returned, and pic comes from the base class,
        // so an early call does nothing.
        if (getView() == null || pic == null)
            return; // Fragment not initializes yet :(
        showPage();
    }

    @Override
    public void showPage() {
        // Leaving early here also skips the base page drawing, so a detached fragment or one
        // without its refresh button is not touched at all.
        if (isDetached() || getActivity() == null || btRefresh == null)
            return;

        super.showPage();

        getListListener = new ResultCallback<List<ApiSensor.SensorData>>() {
            @Override
            public void onResult(int err, List<ApiSensor.SensorData> payload) {
                // The reply can come after the page is gone; the same guard as above keeps it from
                // touching views or the activity.
                if (isDetached() || getActivity() == null || btRefresh == null)
                    return;

                btRefresh.setProgress(false);

                // The status is passed on for every reply, whether err is zero or not.
                if (getActivity() != null)
                    ((HomeActivity) getActivity()).reportApiStatus(pageData.api, err, "cannot connect Sensors server");

                // On error the rows already shown stay as they are.
                if (err == 0)
                    showSensors(payload);
            }
        };
        // Returns before the spinner when the API has no sensor interface; the spinner runs only
        // while a request is out, as its reply clears it.
        if (API.get(api) != null) {
            if (API.get(api).asSensor() == null)
                return;

            if (ApiServer.checkIP(getActivity())) {
                btRefresh.setProgress(true);
                API.get(api).asSensor().getList(getListListener);
            }
        }
    }

    private void showSensors(List<ApiSensor.SensorData> list) {
        // Rows are cleared before the null check, so a null list leaves the page empty.
        base.removeAllViews();

        if (list == null) { // There are no sensors found
            return;
        }

        // Counts rows, and each edit button's tag holds its sensor's position in the list, which
        // becomes idx in the name command.
        int i = 0;
        // One listener serves every row; it reads the index from the tag and finds the title
        // through the button's parent, so the button and the title must share a parent in
        // item_sensor.
        View.OnClickListener editClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag was set from an int, so it comes back as an Integer and unboxes here.
                final int idx = (int) v.getTag();
                final InputTextDialog dlg = new InputTextDialog(getActivity());
                dlg.setTitle(R.string.title_input_sensorname);
                // The dialog starts with the sensor's name, the row's title.
                final TextView title = (TextView) ((View) v.getParent()).findViewById(R.id.sensor_title);
                dlg.setText(title.getText().toString());
                dlg.setListener(new InputTextDialog.InputTextDialogListener() {
                    @Override
                    public void onClick(int button, String text) {
                        // Only button 0 applies the change; the row's title is updated before the
                        // server answers.
                        if (button == 0) {
                            title.setText(text);
                            if (ApiServer.checkIP(getActivity())) {
                                // For index 0 and text "Attic" this gives "NAME[0=Attic]&UI=JSON";
                                // the text goes percent-encoded, so "&", "=" or "]" stay in the name.
                                API.get(api).asSensor().doCommand(ApiSensor.COMMAND_NAME.replace("%idx%", "" + idx).replace("%text%", Uri.encode(text)), new ResultCallback<Integer>() {
                                    @Override
                                    public void onResult(int err, Integer payload) {
                                        // A non-zero err means the request failed; a non-zero
                                        // payload is a server code shown after the message. The
                                        // reply may come after the page has been left.
                                        if (isDetached() || getActivity() == null)
                                            return;
                                        if (err != 0) {
                                            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
                                        } else if (payload != null && payload != 0)
                                            Toast.makeText(getActivity(), getResources().getString(R.string.error_sensorname) + " " + payload, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    }
                });
                dlg.show();
            }
        };
        for (ApiSensor.SensorData sensor : list) {

            // The row is inflated against base for its layout parameters but not attached, then
            // added explicitly below.
            View stripe = inflater.inflate(R.layout.item_sensor, base, false);
            TextView ttitle = (TextView) stripe.findViewById(R.id.sensor_title);
            TextView tvalue = (TextView) stripe.findViewById(R.id.sensor_value);
            Button bedit = (Button) stripe.findViewById(R.id.sensor_edit);
            ttitle.setText(sensor.comment);
            // A value of 19 with error 0 shows as "19 " followed by the gradus string; any error
            // above 0 adds " ERR!".
            tvalue.setText("" + sensor.value + " " + getResources().getString(R.string.gradus) + (sensor.error > 0 ? " ERR!" : ""));
            bedit.setTag(i);
            bedit.setOnClickListener(editClick);
            base.addView(stripe);
            i++;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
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
