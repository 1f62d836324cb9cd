/*
 * Prints a walk through the first two screens. It resets the stub server, runs the launcher until
 * its splash delay has passed, builds whichever activity the launcher asked for, and dumps each
 * screen's visible texts depth first.
 */
package com.belratec.brainykids;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belratec.brainykids.Activities.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start: the stub server, then the app from its launcher in Robolectric (the host), printing each
 * screen it reaches and its visible texts. Run: mvn -B test -Dtest=AppStart (not part of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // fresh runs before any activity is built, so the server is up and the device's ANDROID_ID
        // is set before the launcher starts.
        System.out.println("server: " + Backend.fresh().prefix());
        Activity screen = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        show(screen);
        // Advancing the main looper by the splash length runs the launcher's delayed step;
        // Robolectric records the intent it starts and does not open the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LauncherActivity.SPLASH_DISPLAY_LENGTH));
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The next screen is built from the recorded intent's class name, with the intent passed
        // in so its extras reach it.
        screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        show(screen);
    }

    private static void show(Activity screen) {
        System.out.println("== screen: " + screen.getClass().getSimpleName());
        texts(screen.getWindow().getDecorView());
    }

    private static void texts(View v) {
        // A view that is not shown, or that sits under a hidden parent, is skipped together with
        // its whole subtree.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty TextView prints its hint in brackets instead, so empty input fields still
            // appear.
            if (t.getText().length() > 0) System.out.println("  " + t.getText());
            else if (t.getHint() != null) System.out.println("  [" + t.getHint() + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
        }
    }
}
