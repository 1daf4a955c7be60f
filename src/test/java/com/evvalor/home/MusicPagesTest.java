package com.evvalor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalor.dialogs.MenuDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicPagesTest extends HomeTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandIn music;

    /** The music stand-in over a folder of a.mp3, b.mp3 and c.mp3, the current page pointed at it. */
    private void startMusicServer() throws Exception {
        // These three names give the list a.mp3, b.mp3, c.mp3, which loadPlaylist counts and the
        // tests index into.
        for (String name : new String[]{"a.mp3", "b.mp3", "c.mp3"}) folder.newFile(name);
        music = startStandIn("MusicServer", "5100", folder.getRoot().getPath());
    }

    /** Replies come to the app's port 5101 once its listener runs. */
    private static void waitForReplyPort() {
        waitFor("the app's reply port", () -> {
            // A probe that connects and closes at once is enough; a refused connection makes
            // waitFor retry until the listener is up.
            try (Socket probe = new Socket("127.0.0.1", 5101)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }

    private ListView loadPlaylist() {
        View page = currentPage().getView();
        ListView list = (ListView) page.findViewById(R.id.player_listview);
        // The adapter fills only when the reply arrives, which waitFor lets through by running the
        // main looper.
        page.findViewById(R.id.progress_button_refresh).performClick();
        // 3 matches the three files of startMusicServer, so this helper fits only that folder.
        waitFor("the server's list", () -> list.getAdapter().getCount() == 3);
        return list;
    }

    @Test
    public void playlistShowsTheServersListPlaysARowAndAddsAFile() throws Exception {
        startMusicServer();
        launch();
        TextView status = (TextView) currentPage().getView().findViewById(R.id.status);
        // With no server set and the network reported down, the page's status reads Error:2.
        assertEquals("no list came: the network is down", "Error:2", status.getText().toString());

        pointCurrentPageAt("127.0.0.1");
        waitForReplyPort();
        ListView list = loadPlaylist();
        assertEquals(View.GONE, status.getVisibility());
        assertEquals("b.mp3", list.getAdapter().getItem(1));

        // The view that the adapter makes for row 1 carries the play button, so the request names
        // b.mp3.
        list.getAdapter().getView(1, null, list).findViewById(R.id.song_play).performClick();
        music.waitForLine("now: Playing b.mp3");

        currentPage().getView().findViewById(R.id.playlist_add).performClick();
        // The file menu appears only after the server's file listing comes back, hence the wait
        // before clicking.
        waitFor("the file menu", () -> ShadowDialog.getLatestDialog() instanceof MenuDialog);
        clickMenuItem("c.mp3");
        music.waitForLine("AddFc.mp3");
        // The list grows from 3 to 4, with the added c.mp3 at index 3 after the one already there.
        waitFor("the longer list", () -> list.getAdapter().getCount() == 4);
        assertEquals("c.mp3", list.getAdapter().getItem(3));

        // a server with an empty list: the label shows
        music.stop();
        // The same port 5100 is reused, so the page's settings need no change.
        music = startStandIn("MusicServer", "5100", folder.newFolder("empty").getPath());
        currentPage().getView().findViewById(R.id.progress_button_refresh).performClick();
        waitFor("the empty list's label", () -> status.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.label_list_empty), status.getText().toString());
        assertEquals(0, list.getAdapter().getCount());

        // the add button with the server stopped: the status panel, and no menu of files
        music.stop();
        // If this dialog is still the latest after the click, the failed listing opened no file
        // menu.
        Dialog menu = ShadowDialog.getLatestDialog();
        currentPage().getView().findViewById(R.id.playlist_add).performClick();
        View panel = home.findViewById(R.id.status_panel);
        waitFor("the status panel", () -> panel.getVisibility() == View.VISIBLE);
        assertSame(menu, ShadowDialog.getLatestDialog());
    }

    @Test
    public void playerButtonsReachTheServerAndTheStatusShowsThePlayingEntry() throws Exception {
        startMusicServer();
        launch();
        pointCurrentPageAt("127.0.0.1");
        waitForReplyPort();
        loadPlaylist();
        // The server was already added from the playlist page, so the player page chooses it from
        // the list instead of adding it again.
        showPage(PLAYER);
        chooseServer(openSettings(), "127.0.0.1");
        closeSettings();
        waitForReplyPort();

        View page = currentPage().getView();
        TextView status = (TextView) page.findViewById(R.id.player_status);
        page.findViewById(R.id.player_play).performClick();
        music.waitForLine("now: Playing a.mp3");
        page.findViewById(R.id.player_next).performClick();
        music.waitForLine("now: Playing b.mp3");
        waitFor("the status line", () -> status.getText().toString().equals("b.mp3"));
        page.findViewById(R.id.player_pause).performClick();
        music.waitForLine("now: Paused b.mp3");
        page.findViewById(R.id.player_prev).performClick();
        // Prev after pause moves back to a.mp3 and leaves it paused.
        music.waitForLine("now: Paused a.mp3");
        waitFor("the status line", () -> status.getText().toString().equals("a.mp3"));
        page.findViewById(R.id.player_stop).performClick();
        music.waitForLine("now: Stopped a.mp3");
        page.findViewById(R.id.player_decvol).performClick();
        // One lower gives 45, and two raises give 55, which fits a start of 50 and a step of 5.
        music.waitForLine("volume 45");
        page.findViewById(R.id.player_incvol).performClick();
        page.findViewById(R.id.player_incvol).performClick();
        music.waitForLine("volume 55");
    }

    @Test
    public void playerWithoutAListSaysSo() throws Exception {
        startMusicServer();
        launch();
        // The player is pointed at the server before any playlist is loaded, so the app holds no
        // list.
        showPage(PLAYER);
        pointCurrentPageAt("127.0.0.1");
        waitForReplyPort();

        View page = currentPage().getView();
        TextView status = (TextView) page.findViewById(R.id.player_status);
        List<Thread> writers = Collections.synchronizedList(new ArrayList<>());
        status.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) { writers.add(Thread.currentThread()); }
        });
        page.findViewById(R.id.player_play).performClick();
        music.waitForLine("now: Playing a.mp3");
        waitFor("the status line", () -> status.getText().toString().equals("List is Empty"));
        // Robolectric runs the main looper on the test thread, so a change made from any other
        // thread would add a second entry to the set.
        assertEquals("the status is set on the UI thread", Collections.singleton(Thread.currentThread()), new HashSet<>(writers));
    }

    @Test
    public void aReplyInTwoPacketsComesWholeAndAQueuedRequestTellsItsFailure() throws Exception {
        launch();
        pointCurrentPageAt("127.0.0.1");   // nothing listens at the music port yet
        waitForReplyPort();

        // the List goes out, the file listing waits behind it: both fail, and both tell it
        View page = currentPage().getView();
        page.findViewById(R.id.progress_button_refresh).performClick();
        page.findViewById(R.id.playlist_add).performClick();
        TextView status = (TextView) page.findViewById(R.id.status);
        TextView message = (TextView) home.findViewById(R.id.status_message);
        // The refresh's failure shows as Error:3 in the page's status, and the listing's failure
        // shows in the home screen's status panel.
        waitFor("the List's failure", () -> status.getText().toString().equals("Error:3"));
        waitFor("the listing's failure", () -> message.getText().toString().equals("cannot list the server's files"));

        // the test plays the music server: the List's reply comes as two packets, the first cut off
        try (ServerSocket server = new ServerSocket(5100, 1, InetAddress.getLoopbackAddress())) {
            // Without this timeout, a request that never comes would hang accept and the test.
            server.setSoTimeout(10000);
            page.findViewById(R.id.progress_button_refresh).performClick();
            int session;
            try (Socket request = server.accept()) {
                DataInputStream in = new DataInputStream(request.getInputStream());
                byte[] header = new byte[8];
                in.readFully(header);
                // The request header is 8 little-endian bytes with the session at offset 4, which
                // both reply packets echo.
                session = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt(4);
            }
            // Cp1251 is a one-byte charset, so the 17 characters and the closing NUL make 18
            // bytes.
            byte[] payload = "a.mp3;b.mp3;c.mp3\0".getBytes("Cp1251");
            try (Socket first = new Socket("127.0.0.1", 5101)) {
                // Bytes 0 to 6 are a.mp3; followed by the separator, while the header already
                // announces all 18 bytes.
                first.getOutputStream().write(packet(session, payload, 0, 6));
                Thread.sleep(300);
                first.setSoLinger(true, 0);   // a reset, not an end
            }
            try (Socket last = new Socket("127.0.0.1", 5101)) {
                // The remaining 12 bytes, from a.mp3's separator onward, arrive on a new
                // connection and must be joined to the first part to give 3 rows.
                last.getOutputStream().write(packet(session, payload, 6, payload.length));
            }
        }
        ListView list = (ListView) page.findViewById(R.id.player_listview);
        waitFor("the whole list", () -> list.getAdapter().getCount() == 3);
        assertEquals("b.mp3", list.getAdapter().getItem(1));
    }

    /** A reply packet: the payload's whole size, the session, and the payload's bytes from..to. */
    private static byte[] packet(int session, byte[] payload, int from, int to) {
        // For example, bytes 0 to 6 give a 14-byte packet: the int 18, the session, then a.mp3;
        // with the separator.
        return ByteBuffer.allocate(8 + to - from).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(payload.length).putInt(session).put(payload, from, to - from).array();
    }
}
