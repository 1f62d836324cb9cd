package com.belratec.brainykids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.belratec.brainykids.Utils.Helpers;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import brainykids.server.StubServer;

/** The stub server for the tests: started once per JVM, before Api is loaded, and Api pointed at it. */
public final class Backend {
    private static StubServer server;

    private Backend() {
    }

    public static final String DEVICE_ID = "a1b2c3d4e5f60789";

    /**
     * Synchronized, so there is one server per JVM; port 0 lets it take a free port. The property
     * points Api at the server, so it must be set before Api is first loaded.
     */
    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start(0, null);
            System.setProperty("brainykids.server", server.prefix());
        }
        return server;
    }

    /** For a test's start: the seed data again, and this device's ANDROID_ID set as a device has one. */
    public static StubServer fresh() {
        server().reset();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE_ID);
        return server;
    }

    /** Runs the main looper until the condition holds (network answers arrive on it), or fails. */
    public static void await(String what, BooleanSupplier condition) {
        // 1000 rounds of about 10 ms each: roughly 10 s, plus the time spent idling, before the
        // test fails.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The intent the activity started (waiting for it), which must open the expected screen. */
    public static Intent next(Activity a, Class<?> expected) {
        Intent[] got = new Intent[1];
        // The array lets the lambda keep the intent it saw. getNextStartedActivity removes that
        // intent, so it can be read only once.
        await(expected.getSimpleName(), () -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), got[0].getComponent().getClassName());
        return got[0];
    }

    public static void awaitToast(String text) {
        // Only the latest toast is compared; an earlier toast with this text does not count.
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** How many lines of the server's log hold this text. */
    public static long count(String what) {
        return server().log().stream().filter(l -> l.contains(what)).count();
    }

    public static boolean logged(String what) {
        return count(what) > 0;
    }

    /** The text of the TextView with this id under v. */
    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The server's last log line holding this text, or "". */
    public static String last(String what) {
        List<String> log = server().log();
        // Searches from the end, so the newest matching line wins.
        for (int i = log.size() - 1; i >= 0; i--) if (log.get(i).contains(what)) return log.get(i);
        return "";
    }

    /** The last OTP the server "sent" to this number, read from its log; null if none. */
    public static String lastOtp(String codeAndPhone) {
        List<String> log = server().log();
        // The number is matched literally after "+"; "9719123456780" matches "SMS to
        // +9719123456780: 4821".
        Pattern p = Pattern.compile("SMS to \\+" + Pattern.quote(codeAndPhone) + ": (\\d+)");
        for (int i = log.size() - 1; i >= 0; i--) {
            Matcher m = p.matcher(log.get(i));
            if (m.find()) return m.group(1);
        }
        return null;
    }

    /** Writes the preferences the sign-in writes (on this device), for a user of the seed. */
    public static void signIn(String token, int userId, int uType, int courseId) {
        // fresh() resets the server first, so the preferences must be written after it.
        fresh();
        Context ctx = RuntimeEnvironment.getApplication();
        // apply() updates the in-memory values at once, so an activity built next reads them.
        ctx.getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE).edit()
                .putString("userToken", token).putInt("userId", userId).putInt("userValidity", 1)
                .putInt("u_type", uType).putString("device_id", DEVICE_ID).apply();
        ctx.getSharedPreferences(Helpers.SHARED_mycourse, Context.MODE_PRIVATE).edit()
                .putInt("mycourseID", courseId).apply();
    }
}
