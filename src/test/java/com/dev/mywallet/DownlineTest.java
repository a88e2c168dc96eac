/*
 * Walks the drawer's downline features against a server restarted before every test, so each test
 * begins with only the seed agent. Tests build MainActivity lazily, fire drawer menu items and
 * pick entries from DownlineListActivity by their visible label. They then fill forms and read the
 * result from a custom error dialog, a support AlertDialog or the "respon" extra of the screen
 * started afterwards. Steps that depend on earlier ones run in that order inside one test, such as
 * adding a downline before choosing it or switching on sales before using "Ubah Status".
 */
package com.dev.mywallet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dev.mywallet.proses.ApiOkhttp;
import com.dev.mywallet.stubserver.WalletServer;
import com.dev.mywallet.untils.EndPoints;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Drawer "Downline": adding downlines, markups, a downline's status, and the sales menu switch. */
public class DownlineTest extends AppTestBase {

    /**
     * JUnit creates a new test instance for each test, so this starts null and main() builds the
     * home screen once per test.
     */
    private MainActivity main;

    /** Each test starts from the seed state (no downlines). */
    @Before
    public void freshServer() {
        // The base class's @Before has already pointed the app at the old server; the new one
        // listens on a fresh port, so the app is pointed again after the restart.
        server.stop();
        server = WalletServer.start(0);
        pointAppAtServer();
    }

    private MainActivity main() {
        if (main == null) {
            loginSeedAgent();
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        return main;
    }

    private Activity drawer(int itemId, Class<? extends Activity> cls) {
        ((NavigationView) main().findViewById(R.id.main_drawer)).getMenu().performIdentifierAction(itemId, 0);
        return follow(main(), cls);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static List<String> items(Activity list) {
        ListView lv = (ListView) list.findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        // Each adapter entry is cast to String, so the list must hold plain labels.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) names.add((String) lv.getAdapter().getItem(i));
        return names;
    }

    /** Opens the drawer's downline menu and taps the item named so. */
    private <T extends Activity> T downlineMenu(String item, Class<T> cls) {
        Activity list = drawer(R.id.downline, DownlineListActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.list);
        int i = items(list).indexOf(item);
        // A missing label fails and lists the labels that were present.
        if (i < 0) fail("no menu item " + item + " in " + items(list));
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        return follow(list, cls);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps submit (after closing the dialog still open) and returns the message of the dialog that follows. */
    private static String submit(Activity a) {
        // A dismissed dialog stays the latest one, while waitForDialogMessage only accepts a
        // showing dialog, so the wait then holds out for the dialog this submit produces.
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        a.findViewById(R.id.btn_submit).performClick();
        return waitForDialogMessage();
    }

    private String addDownline(String nama, String phone, String alamat, String pin) {
        AddDownlineActivity add = downlineMenu("Tambah Downline", AddDownlineActivity.class);
        type(add, R.id.nama, nama);
        type(add, R.id.handphone, phone);
        type(add, R.id.alamat, alamat);
        type(add, R.id.pin, pin);
        return submit(add);
    }

    /** Settings → "Fitur Sales" → the switch. */
    private void switchSales() {
        Activity setting = drawer(R.id.setting, SettingActivity.class);
        // The settings screen hosts a PreferenceFragment in R.id.setting_content. Calling the
        // preference's click listener must start AktivasiSalesActivity, whose switch is then
        // tapped.
        PreferenceFragment fragment = (PreferenceFragment) setting.getFragmentManager().findFragmentById(R.id.setting_content);
        android.preference.Preference pref = fragment.findPreference("fiturSales");
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
        follow(setting, AktivasiSalesActivity.class).findViewById(R.id.switch_sales).performClick();
    }

    private static Spinner loadedSpinner(Activity a) {
        final Spinner spinner = (Spinner) a.findViewById(R.id.spinner);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits only for an adapter to be set, not for a row count; callers then search
                // the rows by their text.
                return spinner.getAdapter() != null;
            }
        });
        return spinner;
    }

    private static String row(Spinner spinner, int i, int textId) {
        // getView inflates a fresh row for position i, so the text comes from the adapter's
        // binding rather than from what is on screen.
        return ((TextView) spinner.getAdapter().getView(i, null, spinner).findViewById(textId)).getText().toString();
    }

    /** Chooses a spinner row by hand: a touch on the screen, then the row. */
    private static void choose(Activity a, Spinner spinner, int textId, String text) {
        a.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (text.equals(row(spinner, i, textId))) {
                spinner.setSelection(i);
                // A spinner reports a new selection to its listener during layout, so the whole
                // window is laid out at 720 by 1280 and the looper idled before returning.
                View decor = a.getWindow().getDecorView();
                decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
                decor.layout(0, 0, 720, 1280);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no row's text matched.
        fail("no row " + text);
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String alertMessage() {
        // Reads the platform's android.R.id.message used by AlertDialog, not the app's
        // R.id.message that waitForDialogMessage reads.
        return ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void addedDownlineIsListedForStatusChanges() {
        // On a fresh server the first added downline gets code AG0002, after the seed agent's
        // AG0001.
        assertEquals("Downline Sari terdaftar dengan kode AG0002", addDownline("Sari", "085712345678", "Jl. Dago 2", "4321"));
        // "Ubah Status" is absent from the menu until the sales switch is used, as
        // salesSwitchChangesTheDownlineMenu checks.
        switchSales();
        Spinner spinner = loadedSpinner(downlineMenu("Ubah Status", StatusDownlineActivity.class));
        // Two rows are expected, with the new downline at index 1, shown by its name in brackets
        // and its code.
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("(Sari)", row(spinner, 1, R.id.tvName));
        assertEquals("AG0002", row(spinner, 1, R.id.ivKode));
    }

    @Test
    public void addDownlineRefusesEmptyFieldAndKnownPhone() {
        // The first call leaves only the address empty. The second uses the seed agent's own phone
        // number, which the server already holds.
        assertEquals("Cek Alamat", addDownline("Sari", "085712345678", "", "4321"));
        assertEquals("Nomor HP sudah terdaftar", addDownline("Budi Lagi", "081234567890", "Jl. Dago 2", "4321"));
    }

    @Test
    public void markupNeedsTheRightPin() {
        MarkupDownlineActivity markup = downlineMenu("Setting Markup", MarkupDownlineActivity.class);
        type(markup, R.id.markup, "500");
        type(markup, R.id.pin, "9999");
        // The same screen is reused; submit closes the "PIN salah" dialog before the second try.
        assertEquals("PIN salah", submit(markup));
        type(markup, R.id.pin, "1234");
        assertEquals("Markup downline diset Rp 500", submit(markup));
    }

    @Test
    public void markupForOneProduct() {
        MarkupperProdukActivity markup = downlineMenu("Setting Markup Spesifik", MarkupperProdukActivity.class);
        // No sales switch is needed, since this menu item is listed before switching; the product
        // row is matched on its R.id.ivKode text.
        choose(markup, loadedSpinner(markup), R.id.ivKode, "T10");
        type(markup, R.id.markup, "300");
        type(markup, R.id.pin, "1234");
        assertEquals("Markup downline untuk T10 diset Rp 300", submit(markup));
    }

    @Test
    public void downlineIsSuspendedWithPinAfterConfirmation() {
        addDownline("Sari", "085712345678", "Jl. Dago 2", "4321");
        switchSales();
        StatusDownlineActivity status = downlineMenu("Ubah Status", StatusDownlineActivity.class);
        choose(status, loadedSpinner(status), R.id.ivKode, "AG0002");

        type(status, R.id.pin, "0000");
        status.findViewById(R.id.btn_suspand).performClick();
        // Suspending first asks in a support AlertDialog whose message names the chosen code.
        assertEquals("Suspand agen AG0002 ?", alertMessage());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A wrong PIN is reported in an AlertDialog rather than the custom dialog, so this polls
        // alertMessage instead of using waitForDialogMessage.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && latestAlert().isShowing()
                        && "PIN salah".equals(alertMessage());
            }
        });

        type(status, R.id.pin, "1234");
        status.findViewById(R.id.btn_suspand).performClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Activity s = status;
        // With the right PIN the screen finishes and passes the result text to
        // ResponPulsaActivity.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return s.isFinishing();
            }
        });
        Intent respon = shadowOf(status).getNextStartedActivity();
        assertEquals(ResponPulsaActivity.class.getName(), respon.getComponent().getClassName());
        assertEquals("Status AG0002 (Sari) diubah menjadi suspend", respon.getStringExtra("respon"));
    }

    /** "Transfer Deposit" and "Tarik Deposit" move the deposit; the agent here signed in by e-mail. */
    @Test
    public void transferAndWithdrawalMoveTheDeposit() throws Exception {
        // Registers the seed agent's e-mail with FirebaseAuth before the transfers; the returned
        // Task is not awaited.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("budi@example.com", "rahasia");
        addDownline("Sari", "085712345678", "Jl. Dago 2", "4321");
        // The asserted balances imply a start of 150000. Transferring 50000 leaves 100000, and
        // withdrawing 20000 from the downline then raises it to 120000.
        assertEquals("Transfer deposit Rp 50.000 ke AG0002 (Sari) berhasil. Saldo Anda Rp 100.000", transfer("Transfer Deposit", "50000"));
        assertEquals("Tarik deposit Rp 20.000 dari AG0002 (Sari) berhasil. Saldo Anda Rp 120.000", transfer("Tarik Deposit", "20000"));
        // Reads the downline's account straight from the server: 50000 received minus 20000
        // withdrawn gives the asserted 30000.
        String account = ApiOkhttp.POST("", EndPoints.url(EndPoints.BASE_URL + "/getaccountagen"), "{\"kodeagen\":\"AG0002\"}");
        assertEquals("30000", new JSONObject(account).getJSONObject("data").getString("deposit"));
    }

    private String transfer(String item, String nominal) {
        TransferDepositActivity screen = downlineMenu(item, TransferDepositActivity.class);
        // Both menu items open TransferDepositActivity, and the submit label must equal the chosen
        // item.
        assertEquals(item, ((TextView) screen.findViewById(R.id.btn_submit)).getText().toString());
        choose(screen, loadedSpinner(screen), R.id.ivKode, "AG0002");
        // The amount goes into the field with id msisdn.
        type(screen, R.id.msisdn, nominal);
        type(screen, R.id.pin, "1234");
        screen.findViewById(R.id.btn_submit).performClick();
        confirm();
        final Activity s = screen;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return s.isFinishing();
            }
        });
        // The result is the "respon" extra of the screen started as this one finished.
        return shadowOf(screen).getNextStartedActivity().getStringExtra("respon");
    }

    /** A downline list that cannot be loaded is reported on the status and transfer screens. */
    @Test
    public void failedDownlineLoadIsReported() {
        loginSeedAgent();
        // Login comes first because main() is never called here; the dead address lasts only until
        // the next test's @Before.
        pointAppAt(DEAD_SERVER);
        Robolectric.buildActivity(StatusDownlineActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StatusDownlineActivity.class).putExtra("title", "Ubah Status")).setup();
        assertEquals("Gagal terhubung ke server", waitForDialogMessage());
        // Dismissed so the second wait sees the transfer screen's own dialog rather than this one.
        ShadowDialog.getLatestDialog().dismiss();
        Robolectric.buildActivity(TransferDepositActivity.class, new Intent(RuntimeEnvironment.getApplication(), TransferDepositActivity.class)
                .putExtra("judul", "Transfer Deposit").putExtra("request", "Transfer Deposit")).setup();
        assertEquals("Gagal terhubung ke server", waitForDialogMessage());
    }

    @Test
    public void salesSwitchChangesTheDownlineMenu() {
        List<String> before = items(drawer(R.id.downline, DownlineListActivity.class));
        // Before switching, the menu holds the specific markup item and no status item; after
        // switching, it is the other way round.
        assertTrue(before.toString(), before.contains("Setting Markup Spesifik") && !before.contains("Ubah Status"));
        switchSales();
        List<String> after = items(drawer(R.id.downline, DownlineListActivity.class));
        assertTrue(after.toString(), after.contains("Ubah Status") && !after.contains("Setting Markup Spesifik"));
    }
}
