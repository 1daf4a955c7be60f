/*
 * Room settings page with one text field: onCreate fills control_command from model.command, and
 * save copies the field back before the inherited save.
 */
package com.evvalor.home;

import android.os.Bundle;
import android.widget.EditText;

import com.evvalor.tools.WifiUtils;

/**
 *  Страница с параметрами комнаты
 */

public class SettingsRoomActivity extends BaseSettings {
    private EditText tControlCommand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tControlCommand = (EditText) findViewById(R.id.control_command);
        tControlCommand.setText(model.command);

    }

    @Override
    protected void enableButtons() {
        super.enableButtons();
        if (WifiUtils.isOn()) {
        }
    }

    // Сохранить данные страницы
    @Override
    protected void save() {
        // Copied before super.save() so the base save sees the edited text.
        model.command = tControlCommand.getText().toString();
        super.save();
    }


}
