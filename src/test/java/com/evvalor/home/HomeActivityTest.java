/*
 * Robolectric tests of the home screen's pages: the nine default pages and their servers, moving
 * between pages by real pager swipes, and reopening at the last shown page. They also cover
 * adding, renaming and deleting pages, and the status panel that a WiFi change shows. Pages are
 * counted through PageModel.getAllSorted and the pager's adapter, and edit mode is read from
 * whether the page's name field is enabled.
 */
package com.evvalor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
            // Each page's server must offer the role its type needs: a player for the Player and
            // Playlist pages, a sensor for Sensors, and control for every other type.
            API server = API.get(page.api);
            if (page.type == HomePagerAdapter.FRAGMENT_PLAYER || page.type == HomePagerAdapter.FRAGMENT_PLAYLIST)
                assertNotNull(page.name, server.asPlayer());
            else if (page.type == HomePagerAdapter.FRAGMENT_SENSORS)
                assertNotNull(page.name, server.asSensor());
            else
                assertNotNull(page.name, server.asControl());
        }
        // Types in stored order; the four 1s are room pages, of which ROOM + 2 is the third.
        assertEquals("[3, 2, 4, 6, 5, 1, 1, 1, 1]", types.toString());
        assertEquals(9, home.mAdapter.getCount());
        assertFalse("the start page opens outside edit mode", pageName().isEnabled());

        // a swipe at a time past the Playlist, Player and Patches pages: each shows its name
        List<String> names = names();
        // Three swipes, from index 0 to 3, each checking the name before leaving.
        for (int page = PLAYLIST; page < SENSORS; page++) {
            assertEquals(names.get(page), pageName().getText().toString());
            swipePager(true);
        }
        assertEquals(SENSORS, home.mPager.getCurrentItem());
        showPage(ROOM + 2);
        controller.pause().stop().destroy();
        // The relaunch must keep the names and the count, and reopen at the page shown last, the
        // third room.
        launch();
        assertEquals(names, names());
        assertEquals(9, home.mAdapter.getCount());
        assertEquals(ROOM + 2, home.mPager.getCurrentItem());
        assertEquals(app.getString(R.string.room_default3), pageName().getText().toString());
    }

    @Test
    public void pagesAreAddedRenamedAndDeletedButNotTheLast() throws Exception {
        launch();
        BaseFragment added = addPage("MultiRoom");
        assertEquals(10, home.mAdapter.getCount());
        // The new page is appended as the tenth, index 9, and shown.
        assertEquals(9, home.mPager.getCurrentItem());
        assertEquals(HomePagerAdapter.FRAGMENT_MULTIROOM, added.getPageData().type);
        assertTrue("a new page starts in edit mode", pageName().isEnabled());

        pageName().setText("Garage");
        // A swipe of no distance is a tap on the page.
        swipe(added.getView(), 0, 0);   // a touch on the page leaves edit mode
        assertEquals("Garage", PageModel.findById(added.getPageData().id).name);
        home.findViewById(R.id.edit).performClick();
        assertTrue("Edit works on the page reached by a long jump", pageName().isEnabled());
        swipe(added.getView(), 0, 0);

        // back a swipe at a time to the Patches page, whose settings open and close on it
        for (int page = 9; page > PATCHES; page--) swipePager(false);
        assertEquals(PATCHES, home.mPager.getCurrentItem());
        openSettings();
        closeSettings();
        // The Patches page keeps its name through a settings round trip.
        assertEquals(app.getString(R.string.patches_default), pageName().getText().toString());

        // a name typed on the Sensors page is stored when a swipe forward leaves it
        swipePager(true);
        home.findViewById(R.id.edit).performClick();
        pageName().setText("Climate");
        // This swipe runs at half the pager's height rather than on the name field, and the typed
        // name is still stored.
        swipePager(true, home.mPager.getHeight() / 2f);
        assertEquals("Climate", names().get(SENSORS));

        // The id is taken before the delete, so that its absence can be checked afterwards.
        long id = PageModel.getAllSorted().get(home.mPager.getCurrentItem()).id;
        deleteCurrentPage();
        assertNull(PageModel.findById(id));
        assertEquals(9, home.mAdapter.getCount());

        while (home.mAdapter.getCount() > 1) deleteCurrentPage();
        // With one page left, the delete button shows a warning toast and keeps the page.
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
        // A settings round trip ends with the status panel waited out, so the panel starts hidden
        // here.
        assertEquals(View.GONE, panel.getVisibility());

        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        // Idling delivers the broadcast; the panel then lists one row per API server.
        idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("WiFi is OFF", ((TextView) home.findViewById(R.id.status_message)).getText().toString());
        assertEquals(API.size(), ((android.view.ViewGroup) home.findViewById(R.id.status_base)).getChildCount());

        View spacer = home.findViewById(R.id.bt_spacer);
        assertEquals(View.GONE, spacer.getVisibility());
        // Each click on the handle toggles the spacer.
        home.findViewById(R.id.handle).performClick();
        assertEquals(View.VISIBLE, spacer.getVisibility());
        home.findViewById(R.id.handle).performClick();
        assertEquals(View.GONE, spacer.getVisibility());
    }

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (PageModel page : PageModel.getAllSorted()) names.add(page.name);
        return names;
    }

    private EditText pageName() {
        return (EditText) currentPage().getView().findViewById(R.id.room_name);
    }

    private void deleteCurrentPage() {
        home.findViewById(R.id.del).performClick();
        // The delete button opens a confirm dialog; its yes button deletes, and idling lets the
        // removal finish.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.alert_button_yes).performClick();
        idle();
    }
}
