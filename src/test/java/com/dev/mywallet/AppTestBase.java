package com.dev.mywallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dev.mywallet.proses.ApiOkhttp;
import com.dev.mywallet.sessionmanagement.SessionManager;
import com.dev.mywallet.stubserver.WalletServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the replacement server from stubs/server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
    protected static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = WalletServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        pointAppAt(server.baseUrl());
    }

    /** Sets the app's server address (Settings > Alamat Server). */
    protected static void pointAppAt(String baseUrl) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("prefUrl", baseUrl).commit();
    }

    /** A server that answers each POST with an empty body and passes GETs on to the replacement server; its address for pointAppAt. */
    protected static String emptyAnswerServer() throws IOException {
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", ex -> {
            byte[] body = ex.getRequestMethod().equals("POST") ? new byte[0]
                    : ApiOkhttp.GET(server.baseUrl().replace("/appservicepayment", "") + ex.getRequestURI()).getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        empty.start();
        return "http://127.0.0.1:" + empty.getAddress().getPort() + "/appservicepayment";
    }

    /** An address where nothing listens, so every request fails to connect. */
    protected static final String DEAD_SERVER = "http://127.0.0.1:1/appservicepayment";

    /** The seed agent, logged in by phone as VerifikasiActivity leaves the session. */
    protected void loginSeedAgent() {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.createLoginSession("Budi", "budi@example.com", "081234567890", "AG0001");
        session.createStatusUser();
        session.createTypeLog("1");
    }

    /** Runs the main looper until the condition holds (AsyncTask and Volley work on real threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached in time");
    }

    /** Waits for a dialog built from dialog_error_custom / dialog_warning_custom and returns its message. */
    protected static String waitForDialogMessage() {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.message) != null;
            }
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    /** Taps "Yes" on the confirmation (support AlertDialog) the screen shows. */
    protected static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the RecyclerView out until it shows at least rows children, and returns it. */
    protected static RecyclerView rows(Activity a, int id, final int rows) {
        final RecyclerView rv = (RecyclerView) a.findViewById(id);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
                rv.layout(0, 0, 720, 1280);
                return rv.getChildCount() >= rows;
            }
        });
        return rv;
    }

    protected static View firstRow(Activity a, int id) {
        return rows(a, id, 1).getChildAt(0);
    }

    /** Waits for the screen to start another of the app's screens and returns its intent (intents without a component are passed over). */
    protected static Intent waitForNext(final Activity from) {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null && next[0].getComponent() != null;
            }
        });
        return next[0];
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected static Class<?> nextActivity(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? null : classOf(next.getComponent().getClassName());
    }

    private static Class<?> classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
