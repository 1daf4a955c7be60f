package com.evvalor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalor.API.ApiServer;
import com.evvalor.views.OSlider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ControlPagesTest extends HomeTestBase {

    /**
     * Robolectric's shadow records which resource a drawable was made from, so the asserts can
     * compare R.drawable ids.
     */
    private static int imageOf(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * A new activity rebuilds its pages from the stored page data, which is how the tests see what
     * survives a restart.
     */
    private void relaunch() {
        controller.pause().stop().destroy();
        launch();
    }

    /** The settings' "+" adds a row, and the text is typed into it. */
    private static void addRow(BaseSettings settings, String text) {
        // The rows' last child is the "+" button; a click puts the new row just before it, so the
        // text goes into the second-to-last child.
        LinearLayout rows = (LinearLayout) settings.findViewById(R.id.params_base);
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        ((EditText) rows.getChildAt(rows.getChildCount() - 2)).setText(text);
    }

    private static void assertFullyShown(View view) {
        Rect shown = new Rect();
        assertTrue(view.getGlobalVisibleRect(shown));
        assertEquals(view.getWidth() + "x" + view.getHeight(), shown.width() + "x" + shown.height());
    }

    private OSlider slider(int row) {
        LinearLayout base = (LinearLayout) currentPage().getView().findViewById(R.id.sliders_base);
        return (OSlider) base.getChildAt(row).findViewById(R.id.level_switch);
    }

    /** A finger on the slider moved to the height y and lifted. */
    private static void drag(OSlider slider, float y) {
        // The finger goes down at height 10 and then moves to y; the tests use -1000 to reach the
        // slider's top value and 10000 for its bottom one.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, y, 0));
    }

    @Test
    public void roomSwipesSwitchItAndSendItsCommand() throws Exception {
        StandIn board = startStandIn("ControlBoard", "18077");
        launch();
        BaseFragment room = showPage(ROOM);
        pointCurrentPageAt("127.0.0.1:18077");
        // A swipe 20 px upwards switches the room on; the next swipe, downwards, switches it off.
        swipe(room.getView(), 0, -20);
        board.waitForLine("port 1: 00 -> 01 (mask 01, value FF)");
        assertEquals("1", PageModel.findById(room.getPageData().id).stateValues);
        assertEquals(R.drawable.switch_on, imageOf(room.getView(), R.id.room_switch));
        assertEquals(R.drawable.room_on, imageOf(room.getView(), R.id.room_pic));

        swipe(room.getView(), 0, 20);
        board.waitForLine("port 1: 01 -> 00 (mask 01, value 00)");
        assertEquals(R.drawable.switch_off, imageOf(room.getView(), R.id.room_switch));

        board.stop();
        // With the board stopped, the next command fails and the status panel opens with a
        // controlAPI error; waitFor polls because the failure arrives some time after the swipe.
        swipe(room.getView(), 0, -20);
        View panel = home.findViewById(R.id.status_panel);
        waitFor("the status panel", () -> panel.getVisibility() == View.VISIBLE);
        assertTrue(((TextView) home.findViewById(R.id.status_message)).getText().toString().startsWith("controlAPI err"));
    }

    @Test
    public void multiRoomSwitchesSendTheirEntriesAndLightTheirLamps() throws Exception {
        StandIn board = startStandIn("ControlBoard", "18077");
        launch();
        addPage("MultiRoom");
        BaseSettings settings = openSettings();
        addServer(settings, "127.0.0.1:18077");
        LinearLayout rows = (LinearLayout) settings.findViewById(R.id.params_base);
        rows.getChildAt(0).performClick();   // "+" on a new page gives two rows
        ((EditText) rows.getChildAt(0)).setText("Hall:port=20&mask=02&value=%");
        ((EditText) rows.getChildAt(1)).setText("Lamp:port=20&mask=04&value=%");
        // In a row, the text before the colon is the name and the rest is the command; the board
        // lines show % sent as FF for on and 00 for off.
        addRow(settings, "Porch:port=20&mask=08&value=%");
        closeSettings();
        networkUp();

        LinearLayout base = (LinearLayout) currentPage().getView().findViewById(R.id.sliders_base);
        assertEquals(3, base.getChildCount());
        for (int i = 0; i < 3; i++) assertFullyShown(base.getChildAt(i).findViewById(R.id.room_switch));
        swipe(base.getChildAt(2).findViewById(R.id.room_switch), 0, -20);
        // Porch, the third row, holds bit 3, so switching it on takes port 20 from 00 to 08 and
        // lights that row's own lamp.
        board.waitForLine("port 20: 00 -> 08 (mask 08, value FF)");
        assertEquals(R.drawable.lamp_on, imageOf(base.getChildAt(2), R.id.lamp));

        relaunch();
        base = (LinearLayout) currentPage().getView().findViewById(R.id.sliders_base);
        assertEquals(R.drawable.lamp, imageOf(base.getChildAt(0), R.id.lamp));
        assertEquals(R.drawable.lamp_on, imageOf(base.getChildAt(2), R.id.lamp));
    }

    @Test
    public void levelsSliderSendsItsValueSpreadOverTheMaskBits() throws Exception {
        StandIn board = startStandIn("ControlBoard", "18077");
        launch();
        showPage(LEVELS);
        waitOutStatusPanel();   // the Sensors page next to it tells that it has no network
        for (int i = 0; i < 3; i++) {   // the default page's sliders: upright, and whole on screen
            assertTrue(slider(i).getHeight() > slider(i).getWidth());
            assertFullyShown(slider(i));
        }
        BaseSettings settings = openSettings();
        addServer(settings, "127.0.0.1:18077");
        ((EditText) ((LinearLayout) settings.findViewById(R.id.params_base)).getChildAt(0))
                .setText("Lamp:port=10&mask=0a&value=%");
        closeSettings();
        networkUp();

        // Row 0 is the Lamp row just set up; a drag far above the slider gives its top value.
        drag(slider(0), -1000);
        // 3, the most that the mask's two bits hold, is 0b11 laid on bits 1 and 3: 0x0a
        board.waitForLine("port 10: 00 -> 0A (mask 0A, value 0A)");

        // a row added after the values were stored
        addRow(openSettings(), "Spot:port=13&mask=03&value=%");
        closeSettings();
        // Row 3 is the Spot row added after the three default rows; 3 on mask 03 fills bits 0 and
        // 1.
        drag(slider(3), -1000);
        board.waitForLine("port 13: 00 -> 03 (mask 03, value 03)");
        // A drag far below gives 0, which clears both of the Lamp row's bits: 0A -> 00.
        drag(slider(0), 10000);
        board.waitForLine("port 10: 0A -> 00 (mask 0A, value 00)");

        relaunch();
        assertEquals(0, slider(0).getValue());
        assertEquals(3, slider(3).getValue());
    }

    @Test
    public void patchChecksSendTheirEntriesAndLast() throws Exception {
        StandIn board = startStandIn("ControlBoard", "18077");
        launch();
        showPage(PATCHES);
        pointCurrentPageAt("127.0.0.1:18077");

        ListView list = (ListView) currentPage().getView().findViewById(R.id.patch_listview);
        // Row 1's check sets bit 0 of port 20; row 0's then sets bit 3 and keeps bit 0 (01 -> 09);
        // row 1's again clears only bit 0 (09 -> 08).
        list.getAdapter().getView(1, null, list).findViewById(R.id.song_check).performClick();
        board.waitForLine("port 20: 00 -> 01 (mask 01, value FF)");
        list.getAdapter().getView(0, null, list).findViewById(R.id.song_check).performClick();
        board.waitForLine("port 20: 01 -> 09 (mask 08, value FF)");
        list.getAdapter().getView(1, null, list).findViewById(R.id.song_check).performClick();
        board.waitForLine("port 20: 09 -> 08 (mask 01, value 00)");

        // a row added after the states were stored
        addRow(openSettings(), "Garden:port=21&mask=03&value=%");
        closeSettings();
        list = (ListView) currentPage().getView().findViewById(R.id.patch_listview);
        // Index 4 is the Garden row, the fifth, added after the four default rows; checking it
        // sets both bits of port 21.
        list.getAdapter().getView(4, null, list).findViewById(R.id.song_check).performClick();
        board.waitForLine("port 21: 00 -> 03 (mask 03, value FF)");

        relaunch();
        PlaylistAdapter rows = (PlaylistAdapter) ((ListView) currentPage().getView()
                .findViewById(R.id.patch_listview)).getAdapter();
        // Checks survive a relaunch: row 0 is on, row 1 is off after its second click, and the
        // added row is on.
        assertTrue(rows.isChecked(0));
        assertFalse(rows.isChecked(1));
        assertTrue(rows.isChecked(4));

        // a server that is no control board: the check tells so and sends nothing
        chooseServer(openSettings(), "192.168.0.3");
        closeSettings();
        list = (ListView) currentPage().getView().findViewById(R.id.patch_listview);
        list.getAdapter().getView(1, null, list).findViewById(R.id.song_check).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("RoomWrongAPIcast"));
    }

    @Test
    public void awayFromHomeCommandsGoToTheHomeIpAtTheNatPort() throws Exception {
        StandIn ipService = startStandIn("IpService", "80");
        StandIn board = startStandIn("ControlBoard", "1077");
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // With WiFi off, room commands need the home's external IP, which is looked up first.
        launch();
        // the Sensors page asks nothing, and its refresh button doesn't spin
        View sensors = showPage(SENSORS).getView();
        assertNull(sensors.findViewById(R.id.progress_button_progress).getAnimation());
        BaseFragment room = showPage(ROOM);
        networkUp();

        swipe(room.getView(), 0, -20);
        assertEquals("External IP is not defined!", ShadowToast.getTextOfLatestToast());
        ipService.waitForLine("request GET /cgi-bin/api.pl?action=ip");
        waitFor("the home IP", () -> "127.0.0.1".equals(ApiServer.getIP()));
        assertFalse(board.printed("request"));

        swipe(room.getView(), 0, 20);
        swipe(room.getView(), 0, -20);
        // The next switch-on reaches the board on port 1077, and a toast names the IP it used.
        board.waitForLine("port 1: 00 -> 01 (mask 01, value FF)");
        assertEquals("IP:127.0.0.1", ShadowToast.getTextOfLatestToast());
    }
}
