/*
 * Covers the history list, its receipt screen and the report screen against a fresh replacement
 * server for each test. Purchases go straight to the server through ApiOkhttp with the same JSON
 * the purchase screens send, and the screens are then opened from the home cards. fromHomeCard()
 * builds a new MainActivity, clicks a card and follows the intent it started. shownHtml() waits
 * for the HTML a screen loads into its WebView.
 */
package com.dev.mywallet;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.dev.mywallet.proses.ApiOkhttp;
import com.dev.mywallet.stubserver.WalletServer;
import com.dev.mywallet.untils.EndPoints;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agent's transactions: history card, the row's receipt, the report card. */
public class TransactionsTest extends AppTestBase {

    /** Each test starts from the seed state (no transactions). */
    @Before
    public void freshServer() {
        // A new server means a new base URL. The app must be pointed at it before the agent logs
        // in, or the login would go to the stopped server.
        server.stop();
        server = WalletServer.start(0);
        pointAppAtServer();
        loginSeedAgent();
    }

    /** A purchase as the purchase screens post it. */
    private static void buy(String produk, String tujuan) throws Exception {
        // The request carries the agent code AG0001, PIN 1234 and sender 081234567890.
        JSONObject req = new JSONObject().put("kodeagen", "AG0001").put("tujuan", tujuan).put("produk", produk)
                .put("pin", "1234").put("pengirim", "081234567890");
        String resp = ApiOkhttp.POST("081234567890", EndPoints.url(EndPoints.URL_SERVER + "/transaksi/pulsa"), req.toString());
        // Only a response containing rc "01" counts as an accepted purchase. The full response
        // becomes the failure message.
        assertTrue(resp, resp.contains("\"rc\":\"01\""));
    }

    private static <T extends Activity> T fromHomeCard(int cardId, Class<T> cls) {
        // Each call builds a new MainActivity, so the card shows data as it stands after the
        // purchases made so far.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(cardId).performClick();
        return follow(main, cls);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static String shownHtml(Activity a) {
        final ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.webView));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The screen writes its HTML with loadDataWithBaseURL at some later point, so the
                // test polls until the shadow has recorded a call.
                return web.getLastLoadDataWithBaseURL() != null;
            }
        });
        return web.getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void historyWithoutTransactionsShowsNotFound() {
        RecyclerView rv = rows(fromHomeCard(R.id.history, HistoryTrxActivity.class), R.id.rvTransaksi, 1);
        // With no transactions, the list still has one row, which reads "Not Found" and has no
        // options button.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Not Found", text(rv.getChildAt(0), R.id.tvTujuan));
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.buttonOptions).getVisibility());
    }

    @Test
    public void purchaseShowsInHistoryAndPrintsItsReceipt() throws Exception {
        buy("T10", "081298765432");
        HistoryTrxActivity history = fromHomeCard(R.id.history, HistoryTrxActivity.class);
        View row = firstRow(history, R.id.rvTransaksi);
        assertEquals("081298765432", text(row, R.id.tvTujuan));
        assertEquals("SUKSES", text(row, R.id.tvStatus));
        // A T10 purchase costs 10500 and leaves 139500, so the seed agent starts with 150000,
        // since 139500 + 10500 = 150000.
        assertEquals("10500", text(row, R.id.tvHarga));
        assertEquals("139500", text(row, R.id.tvSaldoAkhir));

        row.findViewById(R.id.buttonOptions).performClick();
        Intent print = shadowOf(history).getNextStartedActivity();
        assertEquals(CetakTransaksi.class.getName(), print.getComponent().getClassName());
        assertEquals("081298765432", print.getStringExtra("tujuan"));
        // The receipt gets the date exactly as the history row shows it.
        assertEquals(text(row, R.id.tvCreatedDate), print.getStringExtra("tanggal"));

        String receipt = shownHtml(Robolectric.buildActivity(CetakTransaksi.class, print).setup().get());
        assertTrue(receipt, receipt.contains("081298765432"));
        assertTrue(receipt, receipt.contains("10500"));
    }

    @Test
    public void reportShowsEveryTransactionWithTotals() throws Exception {
        buy("T10", "081298765432");
        buy("T5", "081311112222");
        String report = shownHtml(fromHomeCard(R.id.cardPrint, CetakLaporan.class));
        assertTrue(report, report.contains("081298765432") && report.contains("081311112222"));
        assertTrue(report, report.contains("Jumlah transaksi: 2"));
        // Both purchases succeed. T10 costs 10500, so T5 must cost 5800 to give a total of 16300.
        assertTrue(report, report.contains("Total harga sukses: 16300"));
    }
}
