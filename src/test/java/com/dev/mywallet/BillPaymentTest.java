package com.dev.mywallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bill inquiries (PPOB and PDAM) and the payment list that leads to them. */
public class BillPaymentTest extends AppTestBase {

    @Before
    public void login() {
        loginSeedAgent();
    }

    @Test
    public void tvBillFromHomeShowsTheInquiry() {
        TransaksiPascaActivity pasca = startFromHome(R.id.cardTV, TransaksiPascaActivity.class);
        String respon = inquire(pasca, "123456789012", 1);
        assertTrue(respon, respon.startsWith("Tagihan TV KABEL A\nID: 123456789012"));
    }

    @Test
    public void bpjsFromHomeShowsTheInquiry() {
        TransaksiPascaActivity pasca = startFromHome(R.id.card_bpjskes, TransaksiPascaActivity.class);
        String respon = inquire(pasca, "0001234567890", 1);
        assertTrue(respon, respon.startsWith("Tagihan BPJS KESEHATAN"));
    }

    @Test
    public void pdamFromPaymentListShowsTheInquiry() {
        TransaksiPdamActivity pdam = startFromPaymentList(3, TransaksiPdamActivity.class, "judul", "PDAM");
        String respon = inquire(pdam, "987654321", 2);
        assertTrue(respon, respon.startsWith("Tagihan PDAM KOTA B\nID: 987654321"));
    }

    @Test
    public void emptyFieldsAreRefused() {
        TransaksiPdamActivity pdam = startFromPaymentList(3, TransaksiPdamActivity.class, "judul", "PDAM");
        pdam.findViewById(R.id.btn_submit).performClick();
        assertEquals("Cek Nomor Tujuan", waitForDialogMessage());

        TransaksiPascaActivity pasca = startFromHome(R.id.cardTV, TransaksiPascaActivity.class);
        selectWhenLoaded(pasca, 0);
        ((EditText) pasca.findViewById(R.id.msisdn)).setText("123456789012");
        pasca.findViewById(R.id.btn_submit).performClick();
        assertEquals("Silahkan pilih area layanan", waitForDialogMessage());
    }

    @Test
    public void unknownCustomerIdShowsTheServersAnswer() {
        TransaksiPascaActivity pasca = startFromHome(R.id.cardTV, TransaksiPascaActivity.class);
        selectWhenLoaded(pasca, 1);
        ((EditText) pasca.findViewById(R.id.msisdn)).setText("12345678X");
        pasca.findViewById(R.id.btn_submit).performClick();
        assertEquals("ID pelanggan 12345678X tidak ditemukan", waitForDialogMessage());
    }

    @Test
    public void paymentListOpensTheBillScreens() {
        startFromPaymentList(0, TransaksiPascaActivity.class, "title", "PLN Pascabayar");
        startFromPaymentList(1, TransaksiPascaActivity.class, "title", "BPJS Kesehatan");
        startFromPaymentList(2, TransaksiPascaActivity.class, "title", "Telkom");
        startFromPaymentList(5, TransaksiPascaActivity.class, "title", "TV Langganan");
    }

    // ---- steps ----

    private <T extends Activity> T startFromHome(int cardId, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(cardId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        while (shadowOf(main).getNextStartedActivity() != null) ; // drop what the home screen started before (permission request)
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Home card "Pembayaran" → PaymentListActivity → the list item; checks the extra it passes. */
    private <T extends Activity> T startFromPaymentList(int position, Class<T> screen, String extra, String value) {
        PaymentListActivity payments = startFromHome(R.id.payment, PaymentListActivity.class);
        ListView list = payments.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent intent = shadowOf(payments).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(extra));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void selectWhenLoaded(Activity screen, final int item) {
        final Spinner spinner = screen.findViewById(R.id.spinner);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return spinner.getAdapter() != null && spinner.getAdapter().getCount() > item;
            }
        });
        spinner.setSelection(item);
    }

    /** Picks the product/area, enters the customer id, submits; returns the bill DetailTagihanActivity shows. */
    private static String inquire(final Activity screen, String customerId, int item) {
        selectWhenLoaded(screen, item);
        ((EditText) screen.findViewById(R.id.msisdn)).setText(customerId);
        screen.findViewById(R.id.btn_submit).performClick();
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(screen).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(DetailTagihanActivity.class.getName(), next[0].getComponent().getClassName());
        DetailTagihanActivity detail = Robolectric.buildActivity(DetailTagihanActivity.class, next[0]).setup().get();
        return ((TextView) detail.findViewById(R.id.txt_respon)).getText().toString();
    }
}
