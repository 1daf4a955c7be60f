package com.evvalor.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start on its host, Robolectric: App from the manifest, then HomeActivity through
 * create, start, resume and visible, with the network reported down so that no default server is
 * contacted. Prints what the home screen shows. Not part of the test run:
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== Pages ==");
        for (PageModel page : PageModel.getAllSorted())
            System.out.println("  type " + page.type + ": " + page.name);
        System.out.println("== Current page " + home.mPager.getCurrentItem() + " ==");
        printTexts(home.mAdapter.getItem(home.mPager.getCurrentItem()).getView());
        TextView status = (TextView) home.findViewById(R.id.status_message);
        System.out.println("== Status panel ==");
        System.out.println("  " + status.getText());
        controller.pause().stop().destroy();
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
