/*
 * Starts SplashActivity as the launcher does and polls until it starts its next screen. That
 * screen is login for a logged-out user and main for a logged-in one. Two tests also watch the
 * session's "token" preference, to check that a token is kept only when the server accepts it.
 */
package com.dev.mywallet;

import android.content.Intent;
import android.os.Looper;

import com.dev.mywallet.sessionmanagement.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestBase {

    private Intent startFromLauncher() {
        final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // The one-slot array lets the anonymous Callable hand the intent back, since it can only
        // capture final locals.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so it is stored at the
                // moment it is seen.
                next[0] = shadowOf(splash.get()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    @Test
    public void loggedOutLeadsToLogin() {
        assertEquals(LoginActivity.class.getName(), startFromLauncher().getComponent().getClassName());
    }

    @Test
    public void loggedInLeadsToMain() {
        loginSeedAgent();
        assertEquals(MainActivity.class.getName(), startFromLauncher().getComponent().getClassName());
        final SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // The token is stored later than the switch to MainActivity, so the test waits until the
        // preference is no longer empty.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !session.getPref("token").isEmpty();
            }
        });
    }

    /** A token the server did not take is not kept as registered, so the next start sends it again. */
    @Test
    public void refusedTokenIsNotKept() throws Exception {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // The session is for an agent the server does not accept, with an empty value among its
        // fields. The splash screen still goes to MainActivity.
        session.createLoginSession("Tamu", "", "089900001111", "AG9999");
        assertEquals(MainActivity.class.getName(), startFromLauncher().getComponent().getClassName());
        // One second of real time lets the server's answer arrive. Idling then runs the callbacks
        // that answer posted to the main looper, and after that the token must still be "".
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", session.getPref("token"));
    }
}
