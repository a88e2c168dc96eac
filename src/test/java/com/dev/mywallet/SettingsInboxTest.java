/*
 * Drives the settings drawer entry, the selling-price screens and push messages through a
 * MainActivity that is built once per test. The main() helper logs in the seed agent and caches
 * that activity. drawer() fires a menu item and hands back the intent it started, and build()
 * checks that intent's target before starting it. Selling prices are seeded and checked directly
 * in the DBHandler table, and the screens' lists must agree with it. A push is a broadcast aimed
 * at the app's receiver, and its effect is read from the toolbar badge, the inbox list or a
 * dialog.
 */
package com.dev.mywallet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dev.mywallet.helper.DBHandler;
import com.dev.mywallet.model.Harga;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Drawer "Setting" and its entries; push messages: badge, inbox and the purchase screen's report dialog. */
public class SettingsInboxTest extends AppTestBase {

    /**
     * JUnit makes a new test instance for each test method, so this cache never carries a screen
     * from one test into the next.
     */
    private MainActivity main;

    /**
     * Logging in comes before the first build, so the drawer and toolbar belong to a logged-in
     * main screen.
     */
    private MainActivity main() {
        if (main == null) {
            loginSeedAgent();
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        return main;
    }

    /**
     * Picks the item through the drawer's menu as a user's tap would. If the item starts nothing,
     * the result is null and build() fails on getComponent.
     */
    private Intent drawer(int itemId) {
        ((NavigationView) main().findViewById(R.id.main_drawer)).getMenu().performIdentifierAction(itemId, 0);
        return shadowOf(main()).getNextStartedActivity();
    }

    private static <T extends Activity> T build(Intent intent, Class<T> cls) {
        // A wrong navigation target fails here with both class names, rather than later with a
        // cast error.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Taps a preference of the settings screen and returns the screen it starts. */
    private static Intent tapPreference(Activity setting, String key) {
        // The settings screen must have put a PreferenceFragment in R.id.setting_content. An
        // unknown key gives a null preference and fails on the next line.
        PreferenceFragment fragment = (PreferenceFragment) setting.getFragmentManager().findFragmentById(R.id.setting_content);
        Preference pref = fragment.findPreference(key);
        // The click listener is called directly, so only the listener's own effect is tested, not
        // the list row's click handling.
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
        return shadowOf(setting).getNextStartedActivity();
    }

    /** A push message as the push service delivers it to the app's receiver. */
    private static void push(String title, String message) {
        // The action and category are the ones the push service's receiver listens for. setPackage
        // limits delivery to this app's receivers.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("com.dev.mywallet")
                .setPackage("com.dev.mywallet")
                .putExtra("title", title)
                .putExtra("message", message);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    @Test
    public void settingEntriesOpenTheirScreens() {
        // Each of the three preference keys must start its own screen. A preference without a
        // click listener fails here.
        SettingActivity setting = build(drawer(R.id.setting), SettingActivity.class);
        assertEquals(UpdatePinActivity.class.getName(), tapPreference(setting, "pintransaksi").getComponent().getClassName());
        assertEquals(AktivasiSalesActivity.class.getName(), tapPreference(setting, "fiturSales").getComponent().getClassName());
        assertEquals(SettingHargaProdukActivity.class.getName(), tapPreference(setting, "setHarga").getComponent().getClassName());
    }

    @Test
    public void sellingPriceIsSavedAndListed() {
        SettingActivity setting = build(drawer(R.id.setting), SettingActivity.class);
        SettingHargaProdukActivity harga = build(tapPreference(setting, "setHarga"), SettingHargaProdukActivity.class);
        final Spinner spinner = (Spinner) harga.findViewById(R.id.spinner);
        // The spinner has no adapter until the screen fills it from the product list. Choosing a
        // position before that point would not work.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return spinner.getAdapter() != null;
            }
        });
        // A touch reaches the activity before the selection is set, so the selection follows a
        // user's touch, as it does on a device.
        harga.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        // position() looks the product code up in the adapter, so the test does not depend on the
        // order of the server's list.
        spinner.setSelection(position(spinner, "T10"));
        View decor = harga.getWindow().getDecorView();
        // A Spinner passes a selection change to its listener only once it has been laid out. The
        // measure and layout at 720x1280, and the idle that follows, let that notice run.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ((EditText) harga.findViewById(R.id.txtHarga)).setText("12000");
        harga.findViewById(R.id.btn_submit).performClick();
        // The confirmation text is made from the chosen product and the typed price. T10 gives
        // TELKOMSEL 10000 and the price field gives 12000, which reads "TELKOMSEL 10000=12000".
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Simpan harga jual TELKOMSEL 10000=12000?",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // Only the positive button stores the price. The list is read afterwards to show that the
        // row was saved.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        View row = firstRow(harga, R.id.rvTransaksi);
        assertEquals("T10", text(row, R.id.ivProduk));
        assertEquals("12000", text(row, R.id.tvHargaJual));
    }

    /** A row of the list opens HargaJualActivity; the saved price shows back on the list; "Hapus" deletes. */
    @Test
    public void editedSellingPriceShowsInTheList() {
        // The table is filled through DBHandler with the same application context the screens use,
        // so the list starts with one row and no server product is needed.
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        db.createtabelHarga();
        db.addHarga(new Harga("T10", "TELKOMSEL", "10000", "12000"));
        // The controller is kept so that the list screen's lifecycle can be driven after the edit
        // screen closes.
        ActivityController<SettingHargaProdukActivity> list = Robolectric.buildActivity(SettingHargaProdukActivity.class,
                tapPreference(build(drawer(R.id.setting), SettingActivity.class), "setHarga")).setup();
        firstRow(list.get(), R.id.rvTransaksi).performClick();
        Intent edit = shadowOf(list.get()).getNextStartedActivity();
        // The edit screen gets the row's product code as its title extra.
        assertEquals("T10", edit.getStringExtra("title"));
        HargaJualActivity harga = build(edit, HargaJualActivity.class);
        // The nominal field is filled from the stored row, which holds 10000.
        assertEquals("10000", ((EditText) harga.findViewById(R.id.etxtNominal)).getText().toString());
        ((EditText) harga.findViewById(R.id.etxtHarga)).setText("12500");
        harga.findViewById(R.id.btn_next).performClick();
        assertTrue(harga.isFinishing());

        // After this pause-to-resume cycle, the way a screen returns from HargaJualActivity, the
        // list is expected to show the edited 12500.
        list.pause().stop().restart().resume();
        View row = firstRow(list.get(), R.id.rvTransaksi);
        assertEquals("12500", text(row, R.id.tvHargaJual));
        row.findViewById(R.id.buttonOptions).performClick();
        // The row's options button deletes at once: one tap empties the one-row table.
        assertEquals(0, db.getListHarga().size());
    }

    /** A price without a chosen product is refused; a second quick "Hapus" before the list is laid out again is passed over. */
    @Test
    public void sellingPriceNeedsAProductAndDeletesOneRowPerTap() {
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        db.createtabelHarga();
        db.addHarga(new Harga("T10", "TELKOMSEL", "10000", "12000"));
        db.addHarga(new Harga("T20", "TELKOMSEL", "20000", "22000"));
        final SettingHargaProdukActivity harga = build(tapPreference(build(drawer(R.id.setting), SettingActivity.class), "setHarga"),
                SettingHargaProdukActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((Spinner) harga.findViewById(R.id.spinner)).getAdapter() != null;
            }
        });
        ((EditText) harga.findViewById(R.id.txtHarga)).setText("12000");
        harga.findViewById(R.id.btn_submit).performClick();
        assertEquals("Pilih Produk", waitForDialogMessage());

        RecyclerView list = rows(harga, R.id.rvTransaksi, 2);
        // The two taps come back to back, with no layout in between. Of the two seeded rows,
        // exactly one is deleted, so the count goes from 2 to 1.
        list.getChildAt(0).findViewById(R.id.buttonOptions).performClick();
        list.getChildAt(1).findViewById(R.id.buttonOptions).performClick();
        assertEquals(1, db.getListHarga().size());
    }

    /** A product list that cannot be loaded is reported. */
    @Test
    public void failedProductLoadIsReported() {
        // The app points at an unreachable server before the screen is built, so the screen's
        // first product request fails.
        pointAppAt(DEAD_SERVER);
        build(tapPreference(build(drawer(R.id.setting), SettingActivity.class), "setHarga"), SettingHargaProdukActivity.class);
        assertEquals("Gagal terhubung ke server", waitForDialogMessage());
    }

    private static int position(Spinner spinner, String kode) {
        // Each row view is built afresh, with a null convertView, so its product code can be read
        // from R.id.ivKode.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (kode.equals(text(spinner.getAdapter().getView(i, null, spinner), R.id.ivKode))) return i;
        // fail throws an AssertionError, so the return -1 below is never reached. Java still needs
        // a return statement there.
        fail("no product " + kode);
        return -1;
    }

    @Test
    public void pushRaisesTheBadgeAndLandsInTheInbox() {
        Toolbar toolbar = (Toolbar) main().findViewById(R.id.toolbar);
        // The notification menu item's action view carries the badge. Its count layout stays
        // hidden until a push arrives.
        final View badge = toolbar.getMenu().findItem(R.id.notifikasi).getActionView();
        assertEquals(View.GONE, badge.findViewById(R.id.notifikasilayout).getVisibility());

        push("Promo", "Diskon pulsa 10% hari ini");
        // The count is updated asynchronously after the broadcast, so the test polls until it
        // reads "1" before checking that the badge is visible.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(text(badge, R.id.count));
            }
        });
        assertEquals(View.VISIBLE, badge.findViewById(R.id.notifikasilayout).getVisibility());

        // The drawer's message item opens the inbox. Its first row shows the push title in
        // R.id.title and the message text in R.id.genre.
        View row = firstRow(build(drawer(R.id.message), NotifikasiActivity.class), R.id.recycler_view);
        assertEquals("Promo", text(row, R.id.title));
        assertEquals("Diskon pulsa 10% hari ini", text(row, R.id.genre));
    }

    @Test
    public void pushOnThePurchaseScreenShowsTheReport() {
        main().findViewById(R.id.isiPulsa).performClick();
        // The isiPulsa card starts aa_test. Because that screen is in front, the next push comes
        // up as a dialog showing the message text.
        build(shadowOf(main()).getNextStartedActivity(), aa_test.class);
        push("Laporan", "TRX#7 T10 ke 081298765432 SUKSES");
        assertEquals("TRX#7 T10 ke 081298765432 SUKSES", waitForDialogMessage());
    }
}
