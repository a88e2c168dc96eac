/*
 * Lists the logged-in agent's deposit history. A Volley GET goes to the deposit-history endpoint
 * with the agent code appended. The "deposit" array in the reply is parsed into Deposit objects,
 * appended to the list shared with HistoryDepositAdapter, and the adapter is notified. Parse and
 * connection errors are shown as error dialogs.
 */
package com.dev.mywallet;

import com.dev.mywallet.untils.EndPoints;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dev.mywallet.adapter.HistoryDepositAdapter;
import com.dev.mywallet.sessionmanagement.SessionManager;
import com.dev.mywallet.untils_notif.createMessageDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataDepositActivity extends AppCompatActivity {

    /**
     * Holds the server's values as strings unchanged; nominal is never parsed as a number here.
     */
    public static class Deposit {
        public String nominal, tanggal, keterangan;
    }

    /**
     * The same list instance is handed to the adapter, so rows appear by adding to it and
     * notifying. Assigning a new list here would detach it from the adapter.
     */
    private ArrayList<Deposit> depoList;
    private HistoryDepositAdapter depositAdapter;
    private SessionManager session;
    private createMessageDialog messageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_deposit);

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

        depoList = new ArrayList<>();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rvDeposit);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        depositAdapter = new HistoryDepositAdapter(this, depoList);
        recyclerView.setAdapter(depositAdapter);

        getDeposit(session.getUserLogin().getKode_agen());
    }

    private void getDeposit(String kodeAgen) {
        // This constructor takes a URL and two listeners and sends a GET. The agent code is
        // appended as the last path segment.
        StringRequest stringRequest = new StringRequest(EndPoints.url(EndPoints.URL_HISTORYDEPOSIT) + "/" + kodeAgen,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers this callback on the main thread, so the list and
                        // adapter can be updated directly here.
                        try {
                            System.out.println("responsegetDeposit:" + response);
                            // Expects {"deposit":[{"nominal","tanggal","keterangan"}]}. A missing
                            // key throws, and the loop stops.
                            JSONArray j = new JSONObject(response).getJSONArray("deposit");
                            for (int i = 0; i < j.length(); i++) {
                                JSONObject json = j.getJSONObject(i);
                                Deposit deposit = new Deposit();
                                deposit.nominal = json.getString("nominal");
                                deposit.tanggal = json.getString("tanggal");
                                deposit.keterangan = json.getString("keterangan");
                                depoList.add(deposit);
                            }
                            // Reached only when every element parsed. On a JSONException, items
                            // already added stay in depoList but the adapter is not notified.
                            depositAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            messageDialog.createErrorDialog(e.getMessage()).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley failure (no connection, timeout, error status) gets the
                        // same fixed message.
                        messageDialog.createErrorDialog("Gagal terhubung ke server").show();
                    }
                });
        // A new request queue is created for each call.
        Volley.newRequestQueue(this).add(stringRequest);
    }
}
