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

import com.dev.mywallet.helper.DBHandler;
import com.dev.mywallet.proses.ApiHttp;
import com.dev.mywallet.sessionmanagement.SessionManager;
import com.dev.mywallet.untils_notif.createMessageDialog;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

/**
 * The receipt of the transaction with the extras tanggal and tujuan, shown in a WebView and handed to
 * Android's print framework by the button.
 */
public class CetakTransaksi extends AppCompatActivity {

    private String tanggal, tujuan;
    private WebView webView;
    private Button btnPrint;
    private SessionManager session;
    private createMessageDialog messageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cetak_transaksi);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Cetak Transaksi");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        session = new SessionManager(getApplicationContext());
        messageDialog = new createMessageDialog(this);
        tanggal = getIntent().getStringExtra("tanggal");
        tujuan = getIntent().getStringExtra("tujuan");

        webView = (WebView) findViewById(R.id.webView);
        btnPrint = (Button) findViewById(R.id.btn_print);
        btnPrint.setEnabled(false);
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cetak();
            }
        });

        getTransaksi(session.getUserLogin().getKode_agen());
    }

    private void getTransaksi(String kodeAgen) {
        new AsyncTask<String, Void, ArrayList<HistoryTrxActivity.Transaksi>>() {
            ProgressDialog progressDialog;
            String pesanError;

            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(CetakTransaksi.this, "Cetak Transaksi", "request to server..", true);
            }

            @Override
            protected ArrayList<HistoryTrxActivity.Transaksi> doInBackground(String... strings) {
                try {
                    String response = ApiHttp.GETDataTransaksi(new OkHttpClient(), strings[0]);
                    return HistoryTrxActivity.parseTransaksi(response);
                } catch (Exception e) {
                    pesanError = e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<HistoryTrxActivity.Transaksi> list) {
                progressDialog.dismiss();
                if (list == null) {
                    messageDialog.createErrorDialog(pesanError).show();
                    return;
                }
                for (HistoryTrxActivity.Transaksi t : list) {
                    if (t.userCreatedDate.equals(tanggal) && t.sTujuan.equals(tujuan)) {
                        tampilStruk(t);
                        return;
                    }
                }
                messageDialog.createErrorDialog("Transaksi tidak ditemukan").show();
            }
        }.execute(EndPoints.url(EndPoints.URL_GETTRANSAKSI) + "/" + kodeAgen);
    }

    private void tampilStruk(HistoryTrxActivity.Transaksi t) {
        // the agent's own selling price (Setting Harga Jual) when one is set for the product
        String harga = new DBHandler(this).getHargaProduk(t.Kode);
        if (harga == null || harga.isEmpty()) {
            harga = t.harga;
        }
        String html = "<html><body style=\"font-family:monospace\">"
                + "<h3>STRUK TRANSAKSI</h3>"
                + "<table>"
                + "<tr><td>Tanggal</td><td>: " + TextUtils.htmlEncode(t.userCreatedDate) + "</td></tr>"
                + "<tr><td>Produk</td><td>: " + TextUtils.htmlEncode(t.Kode) + "</td></tr>"
                + "<tr><td>Tujuan</td><td>: " + TextUtils.htmlEncode(t.sTujuan) + "</td></tr>"
                + "<tr><td>SN</td><td>: " + TextUtils.htmlEncode(t.userEmail) + "</td></tr>"
                + "<tr><td>Status</td><td>: " + TextUtils.htmlEncode(t.sStatus) + "</td></tr>"
                + "<tr><td>Harga</td><td>: " + TextUtils.htmlEncode(harga) + "</td></tr>"
                + "</table>"
                + "<p>Terima kasih</p>"
                + "</body></html>";
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        btnPrint.setEnabled(true);
    }

    private void cetak() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            messageDialog.createErrorDialog("Cetak membutuhkan Android 5.0 atau lebih baru").show();
            return;
        }
        String jobName = "Struk " + tujuan;
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
        printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
    }
}
