/*
 * Inflates every XML file in the module's layout source folder, using a created LauncherActivity
 * as the themed context, so a layout that names an unknown view class or resource fails the test.
 */
package com.belratec.brainykids;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.belratec.brainykids.Activities.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** Every layout of the app inflates in the app's theme: no missing resource or view class. */
    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(LauncherActivity.class).create().get();
        FrameLayout parent = new FrameLayout(activity);
        // The path is relative to the test's working directory. File.list returns null when that
        // folder is absent, which ends the test with a NullPointerException.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            try {
                // getIdentifier returns 0 for an unknown name, and inflating 0 throws.
                int id = activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
                assertNotNull(LayoutInflater.from(activity).inflate(id, parent, false));
            } catch (RuntimeException e) {
                // Rewrapping names the layout that failed, whatever the inflater's own message
                // says.
                throw new AssertionError("layout " + name, e);
            }
        }
    }
}
