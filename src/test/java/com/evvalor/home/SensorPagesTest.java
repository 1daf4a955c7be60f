package com.evvalor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvalor.tools.InputTextDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SensorPagesTest extends HomeTestBase {
    private static final String HUB = "127.0.0.1:18075";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File sensors;

    /** The hub stand-in with Hall at 21.5 and Attic, which has no value. */
    private StandIn startHub() throws Exception {
        sensors = folder.newFile("sensors.txt");
        Files.write(sensors.toPath(), "t1;21.5;Hall\nt2;;Attic\n".getBytes(StandardCharsets.UTF_8));
        return startStandIn("SensorHub", "18075", sensors.getPath());
    }

    private LinearLayout sensorRows() {
        LinearLayout rows = (LinearLayout) currentPage().getView().findViewById(R.id.sliders_base);
        waitFor("the hub's sensors", () -> rows.getChildCount() == 2);
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row's Edit: the dialog starts with the sensor's name; OK gives the name to the row's title. */
    private static void rename(View row, String name) {
        String old = text(row, R.id.sensor_title);
        row.findViewById(R.id.sensor_edit).performClick();
        InputTextDialog dialog = (InputTextDialog) ShadowDialog.getLatestDialog();
        EditText field = (EditText) dialog.findViewById(R.id.edit_text);
        assertEquals(old, field.getText().toString());
        field.setText(name);
        dialog.findViewById(R.id.alert_button_yes).performClick();
        assertEquals(name, text(row, R.id.sensor_title));
    }

    /** Refresh, and the rows that the hub lists anew. */
    private LinearLayout refresh() {
        LinearLayout rows = (LinearLayout) currentPage().getView().findViewById(R.id.sliders_base);
        rows.removeAllViews();
        currentPage().getView().findViewById(R.id.progress_button_refresh).performClick();
        return sensorRows();
    }

    @Test
    public void sensorsShowWithTheirValuesAndRenameOnTheHub() throws Exception {
        StandIn hub = startHub();
        launch();
        showPage(SENSORS);
        pointCurrentPageAt(HUB);

        LinearLayout rows = refresh();
        String degrees = app.getString(R.string.gradus);
        assertEquals("Hall", text(rows.getChildAt(0), R.id.sensor_title));
        assertEquals("21.5 " + degrees, text(rows.getChildAt(0), R.id.sensor_value));
        assertEquals("0.0 " + degrees + " ERR!", text(rows.getChildAt(1), R.id.sensor_value));

        rename(rows.getChildAt(1), "Living room");
        hub.waitForLine("comment \"Attic\" -> \"Living room\"");
        rows = refresh();
        assertEquals("Living room", text(rows.getChildAt(1), R.id.sensor_title));
        rename(rows.getChildAt(0), "Hall&Stairs");
        hub.waitForLine("comment \"Hall\" -> \"Hall&Stairs\"");

        // a sensor that the hub no longer has: its refusal shows
        hub.stop();
        Files.write(sensors.toPath(), "t1;21.5;Hall\n".getBytes(StandardCharsets.UTF_8));
        startStandIn("SensorHub", "18075", sensors.getPath());
        rename(rows.getChildAt(1), "Loft");
        String refused = app.getString(R.string.error_sensorname) + " 1";
        waitFor("the hub's refusal", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rulesPageListsAndRenamesTheHubsSensors() throws Exception {
        StandIn hub = startHub();
        launch();
        addPage("Rules");
        pointCurrentPageAt(HUB);   // through the Rules page's own settings

        LinearLayout rows = refresh();
        assertEquals("Attic", text(rows.getChildAt(1), R.id.sensor_title));
        rename(rows.getChildAt(0), "Кухня");
        hub.waitForLine("sensor 0 (t1): comment \"Hall\"");
        rows = refresh();
        assertEquals("Кухня", text(rows.getChildAt(0), R.id.sensor_title));

        // a rename whose failure comes after the page was left: a page that is gone tells nothing
        hub.stop();
        try (ServerSocket silent = new ServerSocket(18075, 1, InetAddress.getLoopbackAddress())) {
            rename(rows.getChildAt(1), "Loft");
            showPage(ROOM + 1);   // three pages away: the Rules page is let go
            try (Socket request = silent.accept()) {
                while (request.getInputStream().read() != -1) { }   // until the app gives up
            }
        }
        Thread.sleep(500);
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sensorSettingsSendEnumCheckAndStoreAndTellFailures() throws Exception {
        StandIn hub = startHub();
        launch();
        showPage(SENSORS);
        BaseSettings settings = openSettings();
        addServer(settings, HUB);
        networkUp();

        settings.findViewById(R.id.sens_enum).performClick();
        hub.waitForLine("ENUM");
        hub.waitForLine("answer {\"error\":0}");
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.sens_check).performClick();
        String flagged = app.getString(R.string.error_sensorcmd) + " 1";
        waitFor("the check's code", () -> flagged.equals(ShadowToast.getTextOfLatestToast()));

        Files.write(sensors.toPath(), "t1;21.5;Hall\n".getBytes(StandardCharsets.UTF_8));
        settings.findViewById(R.id.sens_store).performClick();
        hub.waitForLine("saved 2 sensors");
        assertEquals("t1;21.5;Hall\nt2;;Attic\n", new String(Files.readAllBytes(sensors.toPath()), StandardCharsets.UTF_8));

        hub.stop();
        settings.findViewById(R.id.sens_enum).performClick();
        String failed = app.getString(R.string.network_error);
        waitFor("the failure", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
    }
}
