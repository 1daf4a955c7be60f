/*
 * Sensor settings page with three buttons that each send one ApiSensor command, COMMAND_ENUM,
 * COMMAND_CHECK or COMMAND_STORE, through the API instance for api. Each click needs API.get(api)
 * to be non-null and ApiServer.checkIP to return true before sending. All three share one callback
 * that reports the outcome in a toast.
 */
package com.evvalor.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evvalor.API.API;
import com.evvalor.API.ApiSensor;
import com.evvalor.API.ApiServer;
import com.evvalor.tools.ResultCallback;
import com.evvalor.tools.WifiUtils;

public class SettingsSensorActivity extends BaseSettings {
    private Button btEnum;
    private Button btCheck;
    private Button btStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        btEnum = (Button) findViewById(R.id.sens_enum);
        btCheck = (Button) findViewById(R.id.sens_check);
        btStore = (Button) findViewById(R.id.sens_store);

        // A non-zero code shows network_error; with code 0, a null or zero result stays silent,
        // and any other result shows error_sensorcmd followed by that number, so a result of 5
        // appends " 5".
        final ResultCallback<Integer> commandResult = new ResultCallback<Integer>() {
            @Override
            public void onResult(int code, Integer result) {
                if (code != 0) {
                    Toast.makeText(SettingsSensorActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
                } else {
                    if (result != null && result != 0)
                        Toast.makeText(SettingsSensorActivity.this, getResources().getString(R.string.error_sensorcmd) + " " + result, Toast.LENGTH_LONG).show();
                }
            }
        };

        btEnum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an API instance the click only shows error_apinotinitialized and
                // returns.
                if (API.get(api) == null) {
                    Toast.makeText(SettingsSensorActivity.this, R.string.error_apinotinitialized, Toast.LENGTH_LONG).show();
                    return;
                }

                // The command is sent only when checkIP returns true; otherwise this click sends
                // nothing.
                if (ApiServer.checkIP(SettingsSensorActivity.this)) {
                    API.get(api).asSensor().doCommand(ApiSensor.COMMAND_ENUM, commandResult);
                }
            }
        });

        btCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (API.get(api) == null) {
                    Toast.makeText(SettingsSensorActivity.this, R.string.error_apinotinitialized, Toast.LENGTH_LONG).show();
                    return;
                }

                if (ApiServer.checkIP(SettingsSensorActivity.this)) {
                    API.get(api).asSensor().doCommand(ApiSensor.COMMAND_CHECK, commandResult);
                }
            }
        });

        btStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (API.get(api) == null) {
                    Toast.makeText(SettingsSensorActivity.this, R.string.error_apinotinitialized, Toast.LENGTH_LONG).show();
                    return;
                }

                if (ApiServer.checkIP(SettingsSensorActivity.this)) {
                    API.get(api).asSensor().doCommand(ApiSensor.COMMAND_STORE, commandResult);
                }
            }
        });

    }

    @Override
    protected void enableButtons() {
        super.enableButtons();
        // The three buttons are switched on only when WifiUtils.isOn() is true; this method never
        // switches them off.
        if (WifiUtils.isOn()) {
            btEnum.setEnabled(true);
            btCheck.setEnabled(true);
            btStore.setEnabled(true);
        }
    }

    // Сохранить данные страницы
    @Override
    protected void save() {
        super.save();
    }


}
