/*
 * Fetches the logged-in agent's transactions on a background task, renders them as an HTML table
 * with a count and a success total, and prints the WebView through PrintManager. onCreate reads
 * the agent code, disables the print button and starts getTransaksi. onPostExecute then calls
 * tampil, which loads the HTML and enables the button, and cetak prints whatever the WebView
 * holds. tampil and jobName are protected hooks that CetakTransaksi overrides to show a single
 * receipt while reusing the fetch and print steps. Response parsing is shared with
 * HistoryTrxActivity.parseTransaksi.
 */
package com.dev.mywallet;

import com.dev.mywallet.untils.EndPoints;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.dev.mywallet.proses.ApiHttp;
import com.dev.mywallet.sessionmanagement.SessionManager;
import com.dev.mywallet.untils_notif.createMessageDialog;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

/**
 * The agent's transaction report (every row of /request/gettransaksi with totals), shown in a WebView
 * and handed to Android's print framework by the button.
 */
public class CetakLaporan extends AppCompatActivity {

    /**
     * These are protected so a subclass can load its own HTML into webView and enable btnPrint
     * itself.
     */
    protected WebView webView;
    protected Button btnPrint;
    protected SessionManager session;
    protected createMessageDialog messageDialog;
    /**
     * Read once in onCreate and used for the request URL, the report header and the print job
     * name.
     */
    protected String kodeAgen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cetak_laporan);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title comes from the "title" extra; CetakTransaksi puts its own value there before
        // calling this onCreate.
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        session = new SessionManager(getApplicationContext());
        messageDialog = new createMessageDialog(this);
        kodeAgen = session.getUserLogin().getKode_agen();

        webView = (WebView) findViewById(R.id.webView);
        btnPrint = (Button) findViewById(R.id.btn_print);
        // The button stays disabled until tampil has loaded content, and stays so if the fetch
        // fails, so a blank page cannot be sent to print.
        btnPrint.setEnabled(false);
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cetak();
            }
        });

        getTransaksi(kodeAgen);
    }

    private void getTransaksi(String kodeAgen) {
        new AsyncTask<String, Void, ArrayList<HistoryTrxActivity.Transaksi>>() {
            ProgressDialog progressDialog;
            String pesanError;

            @Override
            protected void onPreExecute() {
                // The progress dialog reuses the toolbar title set above, so it matches whichever
                // subclass is running.
                progressDialog = ProgressDialog.show(CetakLaporan.this, getSupportActionBar().getTitle(), "request to server..", true);
            }

            @Override
            protected ArrayList<HistoryTrxActivity.Transaksi> doInBackground(String... strings) {
                try {
                    // strings[0] is the full URL built in execute(...) below; a new OkHttpClient
                    // is created for each call.
                    String response = ApiHttp.GETDataTransaksi(new OkHttpClient(), strings[0]);
                    return HistoryTrxActivity.parseTransaksi(response);
                } catch (Exception e) {
                    // A null list marks failure; an empty list still reaches tampil and renders a
                    // table with no rows and zero totals.
                    pesanError = e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<HistoryTrxActivity.Transaksi> list) {
                progressDialog.dismiss();
                if (list == null) {
                    messageDialog.createErrorDialog(pesanError).show();
                } else {
                    tampil(list);
                }
            }
        }.execute(EndPoints.url(EndPoints.URL_GETTRANSAKSI) + "/" + kodeAgen);
    }

    /**
     * Example: three rows with status and harga of SUKSES "10000", sukses "5000" and GAGAL "20000"
     * give 3 transactions, 2 successes and a total of 15000.
     */
    protected void tampil(ArrayList<HistoryTrxActivity.Transaksi> list) {
        int jumlahSukses = 0;
        long totalSukses = 0;
        StringBuilder rows = new StringBuilder();
        for (HistoryTrxActivity.Transaksi t : list) {
            // Each server value is HTML-encoded, so characters such as < or & appear as text
            // rather than being read as markup.
            rows.append("<tr><td>").append(TextUtils.htmlEncode(t.userCreatedDate))
                    .append("</td><td>").append(TextUtils.htmlEncode(t.Kode))
                    .append("</td><td>").append(TextUtils.htmlEncode(t.sTujuan))
                    .append("</td><td>").append(TextUtils.htmlEncode(t.sStatus))
                    .append("</td><td>").append(TextUtils.htmlEncode(t.harga))
                    .append("</td></tr>");
            // Status is compared case-insensitively, and only successful rows count toward
            // jumlahSukses and totalSukses.
            if ("SUKSES".equalsIgnoreCase(t.sStatus)) {
                jumlahSukses++;
                try {
                    // A long is used so large rupiah sums do not overflow an int.
                    totalSukses += Long.parseLong(t.harga);
                } catch (NumberFormatException e) {
                    System.out.println("harga bukan angka:" + t.harga);
                }
            }
        }
        String html = "<html><body style=\"font-family:monospace\">"
                + "<h3>LAPORAN TRANSAKSI</h3>"
                + "<p>Agen: " + TextUtils.htmlEncode(String.valueOf(kodeAgen)) + "</p>"
                + "<table border=\"1\" cellspacing=\"0\" cellpadding=\"2\">"
                + "<tr><th>Tanggal</th><th>Produk</th><th>Tujuan</th><th>Status</th><th>Harga</th></tr>"
                + rows
                + "</table>"
                + "<p>Jumlah transaksi: " + list.size() + "<br>"
                + "Transaksi sukses: " + jumlahSukses + "<br>"
                + "Total harga sukses: " + totalSukses + "</p>"
                + "</body></html>";
        // The page is loaded with a null base URL and UTF-8 text, and is built entirely from the
        // string above.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        btnPrint.setEnabled(true);
    }

    private void cetak() {
        // WebView.createPrintDocumentAdapter(String) is only available from API 21, so older
        // devices get an error dialog instead of reaching the calls below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            messageDialog.createErrorDialog("Cetak membutuhkan Android 5.0 atau lebih baru").show();
            return;
        }
        String jobName = jobName();
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        // The adapter renders what the WebView currently shows, which is why printing is only
        // enabled after tampil has loaded the page.
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
        // An empty PrintAttributes builder leaves paper size and other settings to the system
        // print dialog.
        printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
    }

    /**
     * Hook for the job name shown by the print system; the subclass names it after the
     * transaction's tujuan.
     */
    protected String jobName() {
        return "Laporan Transaksi " + kodeAgen;
    }
}
