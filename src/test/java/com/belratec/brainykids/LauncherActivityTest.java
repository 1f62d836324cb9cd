/*
 * Checks where the splash screen sends the user. Each test builds LauncherActivity under
 * Robolectric and checks its version label. It then advances the paused main looper by the splash
 * length so the delayed launch runs, and reads the next started intent. The two tests differ only
 * in the userValidity entry in the app's shared preferences.
 */
package com.belratec.brainykids;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belratec.brainykids.Activities.LauncherActivity;
import com.belratec.brainykids.Activities.MainActivity;
import com.belratec.brainykids.Activities.SignInActivity;
import com.belratec.brainykids.Utils.Helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private Intent launchAndWait() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals("Version 1.5", ((TextView) activity.findViewById(R.id.tv_app_version)).getText().toString());
        // Robolectric's main looper does not advance on its own. Without idling for
        // SPLASH_DISPLAY_LENGTH the next activity is never started and getNextStartedActivity
        // returns null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LauncherActivity.SPLASH_DISPLAY_LENGTH));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void signedOutOpensSignIn() {
        assertEquals(SignInActivity.class.getName(), launchAndWait().getComponent().getClassName());
    }

    @Test
    public void signedInOpensMain() {
        // apply() updates the in-memory preferences at once, so the value is already there when
        // LauncherActivity is built on the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE)
                .edit().putInt("userValidity", 1).apply();
        assertEquals(MainActivity.class.getName(), launchAndWait().getComponent().getClassName());
    }
}
