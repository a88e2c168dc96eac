/*
 * Shows the logged-in agent's transaction history in a RecyclerView. An AsyncTask fetches it with
 * ApiHttp.GETDataTransaksi. The static parseTransaksi, also used by the print screens, turns the
 * reply into Transaksi records, which are appended to trxList, the list backing the adapter. An
 * empty result is shown as a single placeholder row reading "Not Found".
 */
package com.dev.mywallet;

import com.dev.mywallet.untils.EndPoints;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dev.mywallet.adapter.HistoryTransaksiAdapter;
import com.dev.mywallet.proses.ApiHttp;
import com.dev.mywallet.sessionmanagement.SessionManager;
import com.dev.mywallet.untils_notif.createMessageDialog;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryTrxActivity extends AppCompatActivity {

    /**
     * A plain record of server strings. The field names differ from the JSON keys, for example
     * "tanggal" goes to userCreatedDate; the mapping lives in parseTransaksi.
     */
    public static class Transaksi {
        public String Kode, sStatus, sTujuan, sn, userCreatedDate, saldoAwal, harga, saldoAkhir;
    }

    /**
     * The adapter holds this same instance, so results are added to it rather than replacing it.
     */
    private ArrayList<Transaksi> trxList;
    private HistoryTransaksiAdapter transaksiAdapter;
    private SessionManager session;
    private createMessageDialog messageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_trx);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        session = new SessionManager(getApplicationContext());
        messageDialog = new createMessageDialog(this);

        trxList = new ArrayList<>();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rvTransaksi);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        transaksiAdapter = new HistoryTransaksiAdapter(this, trxList);
        recyclerView.setAdapter(transaksiAdapter);

        getTransaksi(session.getUserLogin().getKode_agen());
    }

    // {"transaksi":[{"kode","status","tujuan","sn","tanggal","saldoawal","harga","saldoakhir"}]}, also read by
    // CetakTransaksi and CetakLaporan
    static ArrayList<Transaksi> parseTransaksi(String response) throws JSONException {
        // An empty array yields an empty list. A missing key in any element throws out of the
        // method, so callers never get a partial list.
        ArrayList<Transaksi> list = new ArrayList<>();
        JSONArray j = new JSONObject(response).getJSONArray("transaksi");
        for (int i = 0; i < j.length(); i++) {
            JSONObject json = j.getJSONObject(i);
            Transaksi t = new Transaksi();
            t.Kode = json.getString("kode");
            t.sStatus = json.getString("status");
            t.sTujuan = json.getString("tujuan");
            t.sn = json.getString("sn");
            t.userCreatedDate = json.getString("tanggal");
            t.saldoAwal = json.getString("saldoawal");
            t.harga = json.getString("harga");
            t.saldoAkhir = json.getString("saldoakhir");
            list.add(t);
        }
        return list;
    }

    private void getTransaksi(String kodeAgen) {
        new AsyncTask<String, Void, ArrayList<Transaksi>>() {
            ProgressDialog progressDialog;
            String pesanError;

            @Override
            protected void onPreExecute() {
                // The title here is fixed, unlike CetakLaporan, which reuses the toolbar title.
                progressDialog = ProgressDialog.show(HistoryTrxActivity.this, "History Transaksi", "request to server..", true);
            }

            @Override
            protected ArrayList<Transaksi> doInBackground(String... strings) {
                try {
                    String response = ApiHttp.GETDataTransaksi(new OkHttpClient(), strings[0]);
                    System.out.println("response:" + response.trim());
                    return parseTransaksi(response);
                } catch (Exception e) {
                    // Any exception, network or JSON, becomes a null result carrying its message
                    // for the error dialog.
                    pesanError = e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<Transaksi> list) {
                progressDialog.dismiss();
                if (list == null) {
                    messageDialog.createErrorDialog(pesanError).show();
                } else {
                    // The placeholder has only sTujuan set; every other field stays null.
                    if (list.isEmpty()) {
                        Transaksi notFound = new Transaksi();
                        notFound.sTujuan = "Not Found";
                        list.add(notFound);
                    }
                    // Results are appended to the adapter's list and the adapter is notified on
                    // the main thread in onPostExecute.
                    trxList.addAll(list);
                    transaksiAdapter.notifyDataSetChanged();
                }
            }
        }.execute(EndPoints.url(EndPoints.URL_GETTRANSAKSI) + "/" + kodeAgen);
    }
}
