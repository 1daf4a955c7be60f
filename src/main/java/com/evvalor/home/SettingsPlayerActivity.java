/*
 * Player settings page whose overrides each call the inherited method and add no work of their
 * own.
 */
package com.evvalor.home;

import android.os.Bundle;

import com.evvalor.tools.WifiUtils;

public class SettingsPlayerActivity extends BaseSettings {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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
        super.save();
    }


}
