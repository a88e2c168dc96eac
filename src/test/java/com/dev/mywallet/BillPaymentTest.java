/*
 * Drives the bill screens end to end against the shared stub server. Each test logs in the seed
 * agent and opens a bill screen, either from a home card or through the payment list. It picks a
 * product or area once the spinner has loaded, enters a customer id and follows the submit to
 * DetailTagihanActivity, which is then set up from the captured intent. Payment tests enter a PIN,
 * confirm and read either the next screen's intent or the error dialog's message. The server is
 * started once per class, so a transaction made by one test stays on it for the others.
 */
package com.dev.mywallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
        // Spinner item 1 is the product chosen; the inquiry text must begin with the provider name
        // and then echo the id that was sent.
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
        // Position 3 is expected to open the PDAM screen and to pass its label in the "judul"
        // extra, where the entries checked in paymentListOpensTheBillScreens use "title".
        TransaksiPdamActivity pdam = startFromPaymentList(3, TransaksiPdamActivity.class, "judul", "PDAM");
        String respon = inquire(pdam, "987654321", 2);
        assertTrue(respon, respon.startsWith("Tagihan PDAM KOTA B\nID: 987654321"));
    }

    /** The inquired bill is paid from the deposit with the PIN and shows in the history. */
    @Test
    public void tvBillIsPaidFromTheDeposit() {
        // The asserted total of Rp 33.500 is the same amount the history row must later show as
        // price 33500.
        DetailTagihanActivity detail = inquireBill(startFromHome(R.id.cardTV, TransaksiPascaActivity.class), "123456789050", 1);
        assertEquals("Konfirmasi Pembayaran", detail.getSupportActionBar().getTitle());
        assertTrue(text(detail, R.id.txt_respon).endsWith("Total: Rp 33.500"));
        pay(detail, "1234");
        Intent respon = waitForNext(detail);
        assertEquals(ResponPulsaActivity.class.getName(), respon.getComponent().getClassName());
        assertTrue(respon.getStringExtra("respon"), respon.getStringExtra("respon").contains("SUKSES"));

        // Opens the history from a fresh home screen and expects this payment as the first row.
        // Its end balance must equal the start balance minus 33500; for example, 150000 would
        // leave 116500.
        View row = firstRow(startFromHome(R.id.history, HistoryTrxActivity.class), R.id.rvTransaksi);
        assertEquals("123456789050", text(row, R.id.tvTujuan));
        assertEquals("33500", text(row, R.id.tvHarga));
        assertEquals(Long.parseLong(text(row, R.id.tvSaldoAwal)) - 33500, Long.parseLong(text(row, R.id.tvSaldoAkhir)));
    }

    /** An empty or wrong PIN is refused; a bill above the deposit offers the top-up. */
    @Test
    public void billPaymentRefusals() {
        DetailTagihanActivity detail = inquireBill(startFromHome(R.id.cardTV, TransaksiPascaActivity.class), "123456789012", 1);
        // Submits with the PIN still empty and without confirm(), since the refusal must come
        // straight away as an error dialog.
        detail.findViewById(R.id.button_submit).performClick();
        assertEquals("Cek PIN", waitForDialogMessage());
        pay(detail, "9999");
        assertEquals("PIN salah", waitForDialogMessage());
        pay(detail, "1234");
        // With the right PIN the Rp 212.500 bill exceeds the deposit, so the dialog offers a
        // top-up; its positive button must start DepositTopupActivity.
        assertTrue(waitForDialogMessage().startsWith("Saldo tidak cukup: tagihan TV KABEL A Rp 212.500"));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertEquals(DepositTopupActivity.class, nextActivity(detail));
    }

    @Test
    public void emptyFieldsAreRefused() {
        TransaksiPdamActivity pdam = startFromPaymentList(3, TransaksiPdamActivity.class, "judul", "PDAM");
        pdam.findViewById(R.id.btn_submit).performClick();
        assertEquals("Cek Nomor Tujuan", waitForDialogMessage());

        TransaksiPascaActivity pasca = startFromHome(R.id.cardTV, TransaksiPascaActivity.class);
        // Item 0 stays selected, and the asserted message shows the screen treats it as no area
        // chosen.
        selectWhenLoaded(pasca, 0);
        ((EditText) pasca.findViewById(R.id.msisdn)).setText("123456789012");
        pasca.findViewById(R.id.btn_submit).performClick();
        assertEquals("Silahkan pilih area layanan", waitForDialogMessage());
    }

    @Test
    public void unknownCustomerIdShowsTheServersAnswer() {
        TransaksiPascaActivity pasca = startFromHome(R.id.cardTV, TransaksiPascaActivity.class);
        // The id contains a letter, and the dialog must carry the server's not-found text
        // unchanged.
        selectWhenLoaded(pasca, 1);
        ((EditText) pasca.findViewById(R.id.msisdn)).setText("12345678X");
        pasca.findViewById(R.id.btn_submit).performClick();
        assertEquals("ID pelanggan 12345678X tidak ditemukan", waitForDialogMessage());
    }

    @Test
    public void paymentListOpensTheBillScreens() {
        // Positions 0, 1, 2 and 5 all open TransaksiPascaActivity, each with its own "title";
        // position 3 is the PDAM case covered above.
        startFromPaymentList(0, TransaksiPascaActivity.class, "title", "PLN Pascabayar");
        startFromPaymentList(1, TransaksiPascaActivity.class, "title", "BPJS Kesehatan");
        startFromPaymentList(2, TransaksiPascaActivity.class, "title", "Telkom");
        startFromPaymentList(5, TransaksiPascaActivity.class, "title", "TV Langganan");
    }

    /** A failed product list load is shown. */
    @Test
    public void failedProductListIsShown() {
        // The dead address holds only for this test, because pointAppAtServer resets it before the
        // next one. The screen is built directly, since its own product load is what must fail.
        pointAppAt(DEAD_SERVER);
        Robolectric.buildActivity(TransaksiPascaActivity.class, new Intent(RuntimeEnvironment.getApplication(), TransaksiPascaActivity.class)
                .putExtra("title", "BPJS KESEHATAN")).setup();
        assertEquals("Gagal terhubung ke server", waitForDialogMessage());
    }

    // ---- steps ----

    private <T extends Activity> T startFromHome(int cardId, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what setup posted to the main looper before the card is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(cardId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        while (shadowOf(main).getNextStartedActivity() != null) ; // drop what the home screen started before (permission request)
        // Building the screen from the captured intent hands it the same extras the caller set.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Home card "Pembayaran" → PaymentListActivity → the list item; checks the extra it passes. */
    private <T extends Activity> T startFromPaymentList(int position, Class<T> screen, String extra, String value) {
        PaymentListActivity payments = startFromHome(R.id.payment, PaymentListActivity.class);
        ListView list = payments.findViewById(R.id.list);
        // getView inflates a fresh row to pass to the click; the position also serves as the row
        // id.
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
                // The adapter fills only after the product list arrives, so the wait needs more
                // than item entries; choosing item 2 needs a count of at least 3.
                return spinner.getAdapter() != null && spinner.getAdapter().getCount() > item;
            }
        });
        spinner.setSelection(item);
    }

    /** Picks the product/area, enters the customer id, submits; returns the bill DetailTagihanActivity shows. */
    private static String inquire(final Activity screen, String customerId, int item) {
        return text(inquireBill(screen, customerId, item), R.id.txt_respon);
    }

    private static DetailTagihanActivity inquireBill(final Activity screen, String customerId, int item) {
        selectWhenLoaded(screen, item);
        ((EditText) screen.findViewById(R.id.msisdn)).setText(customerId);
        screen.findViewById(R.id.btn_submit).performClick();
        // The inquiry runs on a background thread, so this polls for a started screen with a
        // component instead of reading the next intent at once.
        Intent next = waitForNext(screen);
        assertEquals(DetailTagihanActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DetailTagihanActivity.class, next).setup().get();
    }

    /** Enters the PIN, taps "Bayar" and confirms. */
    private static void pay(Activity detail, String pin) {
        // A dismissed dialog stays the latest one, but waitForDialogMessage only accepts a showing
        // dialog. Dismissing it keeps the next wait from returning the previous message.
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        ((EditText) detail.findViewById(R.id.pin)).setText(pin);
        detail.findViewById(R.id.button_submit).performClick();
        confirm();
    }

}
