/*
 * Placeholder rules page whose create, button-enabling and save overrides each call the inherited
 * method and do nothing more.
 */
package com.evvalor.home;

import android.os.Bundle;

import com.evvalor.tools.WifiUtils;

/**
 *  Страница с правилами (заглушка)
 */

public class SettingsRulesActivity extends BaseSettings {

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
