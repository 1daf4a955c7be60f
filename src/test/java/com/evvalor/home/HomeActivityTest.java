package com.evvalor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvalor.API.API;
import com.evvalor.dialogs.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends HomeTestBase {

    @Test
    public void firstLaunchMakesNineDefaultPagesAndTheNextReopensTheLastShown() {
        launch();
        List<Integer> types = new ArrayList<>();
        for (PageModel page : PageModel.getAllSorted()) {
            types.add(page.type);
            API server = API.get(page.api);
            if (page.type == HomePagerAdapter.FRAGMENT_PLAYER || page.type == HomePagerAdapter.FRAGMENT_PLAYLIST)
                assertNotNull(page.name, server.asPlayer());
            else if (page.type == HomePagerAdapter.FRAGMENT_SENSORS)
                assertNotNull(page.name, server.asSensor());
            else
                assertNotNull(page.name, server.asControl());
        }
        assertEquals("[3, 2, 4, 6, 5, 1, 1, 1, 1]", types.toString());
        assertEquals(9, home.mAdapter.getCount());

        showPage(ROOM + 2);
        controller.pause().stop().destroy();
        launch();
        assertEquals(9, home.mAdapter.getCount());
        assertEquals(ROOM + 2, home.mPager.getCurrentItem());
        assertEquals(app.getString(R.string.room_default3), pageName().getText().toString());
    }

    @Test
    public void pagesAreAddedRenamedAndDeletedButNotTheLast() {
        launch();
        BaseFragment added = addPage("MultiRoom");
        assertEquals(10, home.mAdapter.getCount());
        assertEquals(9, home.mPager.getCurrentItem());
        assertEquals(HomePagerAdapter.FRAGMENT_MULTIROOM, added.getPageData().type);
        assertTrue("a new page starts in edit mode", pageName().isEnabled());

        pageName().setText("Garage");
        swipe(added.getView(), 0, 0);   // a touch on the page leaves edit mode
        assertEquals("Garage", PageModel.findById(added.getPageData().id).name);

        long id = added.getPageData().id;
        deleteCurrentPage();
        assertNull(PageModel.findById(id));
        assertEquals(9, home.mAdapter.getCount());

        while (home.mAdapter.getCount() > 1) deleteCurrentPage();
        home.findViewById(R.id.del).performClick();
        assertEquals(app.getString(R.string.warning_last_room), ShadowToast.getTextOfLatestToast());
        assertEquals(1, PageModel.getAll().size());
    }

    @Test
    public void wifiChangesShowTheStatusPanelAfterASettingsScreen() throws Exception {
        launch();
        View panel = home.findViewById(R.id.status_panel);
        openSettings();
        closeSettings();
        assertEquals(View.GONE, panel.getVisibility());

        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("WiFi is OFF", ((TextView) home.findViewById(R.id.status_message)).getText().toString());
        assertEquals(API.size(), ((android.view.ViewGroup) home.findViewById(R.id.status_base)).getChildCount());

        View spacer = home.findViewById(R.id.bt_spacer);
        assertEquals(View.GONE, spacer.getVisibility());
        home.findViewById(R.id.handle).performClick();
        assertEquals(View.VISIBLE, spacer.getVisibility());
        home.findViewById(R.id.handle).performClick();
        assertEquals(View.GONE, spacer.getVisibility());
    }

    private EditText pageName() {
        return (EditText) currentPage().getView().findViewById(R.id.room_name);
    }

    private void deleteCurrentPage() {
        home.findViewById(R.id.del).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.alert_button_yes).performClick();
        idle();
    }
}
