/*
 * Playlist settings page whose create, button-enabling and save overrides each call the inherited
 * method and add nothing else.
 */
package com.evvalor.home;

import android.os.Bundle;

import com.evvalor.tools.WifiUtils;

/**
 *  Страница с параметрами плейлиста
 */

public class SettingsPlaylistActivity extends BaseSettings {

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
