package com.evvalor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvalor.API.API;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends HomeTestBase {

    @Test
    public void addedServerServesThePageAndOutlastsARestartAndRowsAreSaved() throws Exception {
        launch();
        BaseFragment room = showPage(ROOM);
        BaseSettings settings = openSettings();
        addServer(settings, "127.0.0.1:8077");
        ((EditText) settings.findViewById(R.id.control_command)).setText("port=2&mask=04&value=%");
        closeSettings();
        PageModel page = PageModel.findById(room.getPageData().id);
        assertEquals("port=2&mask=04&value=%", page.command);
        assertEquals("127.0.0.1:8077", API.get(page.api).serverURL);

        controller.pause();
        API.init(app);
        controller.resume();
        assertNotNull(API.get(page.api).asControl());
        assertEquals("127.0.0.1:8077", API.get(page.api).serverURL);
        assertEquals("192.168.0.3", API.get(0).serverURL);

        BaseFragment levels = showPage(LEVELS);
        settings = openSettings();
        LinearLayout rows = (LinearLayout) settings.findViewById(R.id.params_base);
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        assertEquals(5, rows.getChildCount());
        ((EditText) rows.getChildAt(3)).setText("Spot:port=13&mask=0f&value=%");
        closeSettings();
        String[] entries = PageModel.findById(levels.getPageData().id).command.split("\\|");
        assertEquals(4, entries.length);
        assertEquals("Spot:port=13&mask=0f&value=%", entries[3]);
    }

    @Test
    public void eachPageTypeOpensItsOwnSettingsScreen() throws Exception {
        launch();
        addPage("Rules");
        addPage("MultiRoom");
        controller.pause().stop().destroy();
        launch();
        Class<?>[] screens = {SettingsPlaylistActivity.class, SettingsPlayerActivity.class,
                SettingsPatchesActivity.class, SettingsSensorActivity.class, SettingsLevelsActivity.class,
                SettingsRoomActivity.class, SettingsRoomActivity.class, SettingsRoomActivity.class,
                SettingsRoomActivity.class, SettingsRulesActivity.class, SettingsLevelsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            PageModel page = showPage(i).getPageData();
            BaseSettings settings = openSettings();
            assertEquals(screens[i], settings.getClass());
            assertEquals(API.get(page.api).serverURL,
                    ((TextView) settings.findViewById(R.id.edit_server)).getText().toString());
            closeSettings();
        }
    }
}
