package com.dev.mywallet;

import android.os.Bundle;
import android.text.TextUtils;

import com.dev.mywallet.helper.DBHandler;

import java.util.ArrayList;

/**
 * The receipt of the transaction with the extras tanggal and tujuan, shown in a WebView and handed to
 * Android's print framework by the button (the report screen with one row).
 */
public class CetakTransaksi extends CetakLaporan {

    private String tanggal, tujuan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        tanggal = getIntent().getStringExtra("tanggal");
        tujuan = getIntent().getStringExtra("tujuan");
        getIntent().putExtra("title", "Cetak Transaksi");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void tampil(ArrayList<HistoryTrxActivity.Transaksi> list) {
        for (HistoryTrxActivity.Transaksi t : list) {
            if (t.userCreatedDate.equals(tanggal) && t.sTujuan.equals(tujuan)) {
                tampilStruk(t);
                return;
            }
        }
        messageDialog.createErrorDialog("Transaksi tidak ditemukan").show();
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
                + "<tr><td>SN</td><td>: " + TextUtils.htmlEncode(t.sn) + "</td></tr>"
                + "<tr><td>Status</td><td>: " + TextUtils.htmlEncode(t.sStatus) + "</td></tr>"
                + "<tr><td>Harga</td><td>: " + TextUtils.htmlEncode(harga) + "</td></tr>"
                + "</table>"
                + "<p>Terima kasih</p>"
                + "</body></html>";
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        btnPrint.setEnabled(true);
    }

    @Override
    protected String jobName() {
        return "Struk " + tujuan;
    }
}
