/*
 * Builds every activity of the app's own package that the manifest declares, under Robolectric,
 * for a logged-in agent. Failures are collected rather than thrown, so one run names every screen
 * that fails to start.
 */
package com.dev.mywallet;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ScreensStartTest extends AppTestBase {

    /** Every screen in the manifest inflates its layout and starts for a logged-in agent. */
    @Test
    @SuppressWarnings("unchecked")
    public void everyScreenStarts() throws Exception {
        loginSeedAgent();
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.dev.mywallet", PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : activities) {
            // Activities merged in from libraries have names outside the app package and are
            // skipped.
            if (!info.name.startsWith("com.dev.mywallet.")) continue;
            try {
                // Every screen gets the same extras, so a screen that reads postData or phone
                // while starting finds a value.
                Intent intent = new Intent().putExtra("postData", "username=AG0001").putExtra("phone", "081234567890");
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name), intent).setup();
            } catch (Throwable e) {
                // Throwable also catches Errors, such as a failed layout inflation, so one broken
                // screen does not stop the loop.
                failed.add(info.name + ": " + e);
            }
        }
        // Comparing against "[]" puts the names and errors of all failed screens into the
        // assertion message.
        assertEquals("[]", failed.toString());
    }
}
