package com.evvalor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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

    private static int imageOf(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void relaunch() {
        controller.pause().stop().destroy();
        launch();
    }

    @Test
    public void roomSwipesSwitchItAndSendItsCommand() throws Exception {
        StandIn board = startStandIn("ControlBoard", "18077");
        launch();
        BaseFragment room = showPage(ROOM);
        pointCurrentPageAt("127.0.0.1:18077");
        swipe(room.getView(), 0, -20);
        board.waitForLine("port 1: 00 -> 01 (mask 01, value FF)");
        assertEquals("1", PageModel.findById(room.getPageData().id).stateValues);
        assertEquals(R.drawable.switch_on, imageOf(room.getView(), R.id.room_switch));
        assertEquals(R.drawable.room_on, imageOf(room.getView(), R.id.room_pic));

        swipe(room.getView(), 0, 20);
        board.waitForLine("port 1: 01 -> 00 (mask 01, value 00)");
        assertEquals(R.drawable.switch_off, imageOf(room.getView(), R.id.room_switch));

        board.stop();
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
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        ((EditText) rows.getChildAt(0)).setText("Hall:port=20&mask=02&value=%");
        ((EditText) rows.getChildAt(1)).setText("Lamp:port=20&mask=04&value=%");
        closeSettings();
        networkUp();

        LinearLayout base = (LinearLayout) currentPage().getView().findViewById(R.id.sliders_base);
        assertEquals(2, base.getChildCount());
        swipe(base.getChildAt(1).findViewById(R.id.room_switch), 0, -20);
        board.waitForLine("port 20: 00 -> 04 (mask 04, value FF)");
        assertEquals(R.drawable.lamp_on, imageOf(base.getChildAt(1), R.id.lamp));

        relaunch();
        base = (LinearLayout) currentPage().getView().findViewById(R.id.sliders_base);
        assertEquals(R.drawable.lamp, imageOf(base.getChildAt(0), R.id.lamp));
        assertEquals(R.drawable.lamp_on, imageOf(base.getChildAt(1), R.id.lamp));
    }

    @Test
    public void levelsSliderSendsItsValueSpreadOverTheMaskBits() throws Exception {
        StandIn board = startStandIn("ControlBoard", "18077");
        launch();
        showPage(LEVELS);
        BaseSettings settings = openSettings();
        addServer(settings, "127.0.0.1:18077");
        ((EditText) ((LinearLayout) settings.findViewById(R.id.params_base)).getChildAt(0))
                .setText("Lamp:port=10&mask=0a&value=%");
        closeSettings();
        networkUp();

        OSlider slider = (OSlider) currentPage().getView().findViewById(R.id.level_switch);
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, -1000, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, -1000, 0));
        // 3, the most that the mask's two bits hold, is 0b11 laid on bits 1 and 3: 0x0a
        board.waitForLine("port 10: 00 -> 0A (mask 0A, value 0A)");

        relaunch();
        slider = (OSlider) currentPage().getView().findViewById(R.id.level_switch);
        assertEquals(3, slider.getValue());
    }

    @Test
    public void patchChecksSendTheirEntriesAndLast() throws Exception {
        StandIn board = startStandIn("ControlBoard", "18077");
        launch();
        showPage(PATCHES);
        pointCurrentPageAt("127.0.0.1:18077");

        ListView list = (ListView) currentPage().getView().findViewById(R.id.patch_listview);
        list.getAdapter().getView(1, null, list).findViewById(R.id.song_check).performClick();
        board.waitForLine("port 20: 00 -> 01 (mask 01, value FF)");
        list.getAdapter().getView(0, null, list).findViewById(R.id.song_check).performClick();
        board.waitForLine("port 20: 01 -> 09 (mask 08, value FF)");
        list.getAdapter().getView(1, null, list).findViewById(R.id.song_check).performClick();
        board.waitForLine("port 20: 09 -> 08 (mask 01, value 00)");

        relaunch();
        PlaylistAdapter rows = (PlaylistAdapter) ((ListView) currentPage().getView()
                .findViewById(R.id.patch_listview)).getAdapter();
        assertTrue(rows.isChecked(0));
        assertFalse(rows.isChecked(1));
    }

    @Test
    public void awayFromHomeCommandsGoToTheHomeIpAtTheNatPort() throws Exception {
        StandIn ipService = startStandIn("IpService", "80");
        StandIn board = startStandIn("ControlBoard", "1077");
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        launch();
        BaseFragment room = showPage(ROOM);
        networkUp();

        swipe(room.getView(), 0, -20);
        assertEquals("External IP is not defined!", ShadowToast.getTextOfLatestToast());
        ipService.waitForLine("request GET /cgi-bin/api.pl?action=ip");
        waitFor("the home IP", () -> "127.0.0.1".equals(ApiServer.getIP()));
        assertFalse(board.printed("request"));

        swipe(room.getView(), 0, 20);
        swipe(room.getView(), 0, -20);
        board.waitForLine("port 1: 00 -> 01 (mask 01, value FF)");
        assertEquals("IP:127.0.0.1", ShadowToast.getTextOfLatestToast());
    }
}
