package com.evvalor.home;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evvalor.dialogs.AddServerDialog;
import com.evvalor.dialogs.MenuDialog;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs HomeActivity as the program does, with the network reported down until a test points its
 * page at a stand-in through the page's settings, and starts the stand-ins of stubs/.
 */
public abstract class HomeTestBase {
    static final int PLAYLIST = 0, PLAYER = 1, PATCHES = 2, SENSORS = 3, LEVELS = 4, ROOM = 5;

    protected Context app;
    protected ActivityController<HomeActivity> controller;
    protected HomeActivity home;
    private ConnectivityManager connectivity;
    private NetworkInfo network;
    private final List<StandIn> standIns = new ArrayList<>();

    @Before
    public void reportNetworkDown() {
        app = RuntimeEnvironment.getApplication();
        connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    @After
    public void closeAll() throws InterruptedException {
        if (settings != null) {
            settings.pause().stop().destroy();
            controller.stop().destroy();
        } else if (controller != null) {
            controller.pause().stop().destroy();
        }
        networkUp();
        for (StandIn standIn : standIns) standIn.stop();
    }

    protected void networkUp() {
        shadowOf(connectivity).setActiveNetworkInfo(network);
    }

    protected HomeActivity launch() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        waitOutStatusPanel();
        return home;
    }

    /** Adds a page of the type through the add button's menu; the pager jumps to it, and it enters edit mode 400 ms later. */
    protected BaseFragment addPage(String type) {
        home.findViewById(R.id.add).performClick();
        clickMenuItem(type);
        drawFrames(1000);
        return currentPage();
    }

    protected BaseFragment showPage(int index) {
        home.mPager.setCurrentItem(index);
        drawFrames(1000);
        return currentPage();
    }

    /** The fragment that the pager shows. */
    protected BaseFragment currentPage() {
        return (BaseFragment) home.mAdapter.instantiateItem(home.mPager, home.mPager.getCurrentItem());
    }

    /**
     * Runs the looper in frames of 16 ms, each with the pager's part of a drawn frame (its scroll
     * step), which Robolectric draws none of, so that pager scrolls end as on a screen.
     */
    protected void drawFrames(int millis) {
        for (int t = 0; t < millis; t += 16) {
            home.mPager.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** A finger on the page's name drags the pager a page forward (leftwards) or back, and lets go. */
    protected void swipePager(boolean forward) {
        swipePager(forward, 30);
    }

    /** A finger at the height y drags the pager a page forward (leftwards) or back, and lets go. */
    protected void swipePager(boolean forward, float y) {
        View pager = home.mPager;
        float from = pager.getWidth() * (forward ? 0.9f : 0.1f), to = pager.getWidth() * (forward ? 0.1f : 0.9f);
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 8; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 8, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, to, y, 0));
        drawFrames(1000);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    // --- the current page's settings screen, as the home screen's settings button opens it ---

    protected ActivityController<? extends BaseSettings> settings;
    private ShadowActivity.IntentForResult settingsRequest;

    @SuppressWarnings("unchecked")
    protected BaseSettings openSettings() throws ClassNotFoundException {
        home.findViewById(R.id.net).performClick();
        settingsRequest = shadowOf(home).getNextStartedActivityForResult();
        controller.pause();
        Class<? extends BaseSettings> type = (Class<? extends BaseSettings>)
                Class.forName(settingsRequest.intent.getComponent().getClassName());
        settings = Robolectric.buildActivity(type, settingsRequest.intent).setup();
        idle();
        return settings.get();
    }

    protected void closeSettings() {
        BaseSettings screen = settings.get();
        settings.pause().stop().destroy();
        settings = null;
        shadowOf(home).receiveResult(settingsRequest.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        controller.resume();
        waitOutStatusPanel();
    }

    /** The WiFi state that a resume reports shows for 5 seconds, with the pages below it. */
    protected static void waitOutStatusPanel() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    /** Adds the server through the settings' server list and Add server dialog. */
    protected void addServer(BaseSettings screen, String server) {
        screen.findViewById(R.id.server_select).performClick();
        clickMenuItem("AddServer");
        AddServerDialog add = (AddServerDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.server_name)).setText(server);
        add.findViewById(R.id.alert_button_yes).performClick();
    }

    /** Chooses the server from the settings' server list. */
    protected void chooseServer(BaseSettings screen, String server) {
        screen.findViewById(R.id.server_select).performClick();
        clickMenuItem(" " + server);
    }

    protected static void clickMenuItem(String text) {
        MenuDialog menu = (MenuDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) menu.findViewById(R.id.choose_list);
        for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
            if (((MenuDialog.MenuDialogItem) list.getAdapter().getItem(i)).text.endsWith(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /** Points the current page at the server, as its settings do, and reports the network up. */
    protected void pointCurrentPageAt(String server) throws ClassNotFoundException {
        addServer(openSettings(), server);
        closeSettings();
        networkUp();
    }

    /** A finger put down in the middle of the view, moved by dx and dy, and lifted. */
    protected static void swipe(View view, float dx, float dy) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    // --- stand-ins ---

    /** A stand-in of stubs/ running as its own process; it keeps what it prints. */
    protected static class StandIn {
        final List<String> lines = Collections.synchronizedList(new ArrayList<>());
        Process process;

        void stop() throws InterruptedException {
            process.destroy();
            process.waitFor(10, TimeUnit.SECONDS);
        }

        boolean printed(String text) {
            synchronized (lines) {
                for (String line : lines) if (line.contains(text)) return true;
            }
            return false;
        }

        void waitForLine(String text) {
            waitFor("stand-in line '" + text + "' in " + lines, () -> printed(text));
        }
    }

    protected StandIn startStandIn(String name, String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "stubs/" + name + ".java"));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StandIn standIn = new StandIn();
        standIn.process = process;
        standIns.add(standIn);
        CountDownLatch listening = new CountDownLatch(1);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    standIn.lines.add(line);
                    if (line.startsWith("listening on")) listening.countDown();
                }
            } catch (IOException e) {
                standIn.lines.add(e.toString());
            }
        });
        reader.setDaemon(true);
        reader.start();
        assertTrue(name + " did not start: " + standIn.lines, listening.await(60, TimeUnit.SECONDS));
        return standIn;
    }
}
