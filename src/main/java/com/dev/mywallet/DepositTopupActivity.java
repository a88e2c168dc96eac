/*
 * Collects a deposit top-up request and hands it to WebPostActivity as a form-encoded POST body.
 * onCreate binds the views, then calls getBank. getBank fetches the account list in the background
 * and makes visible the card for each bank the server names. The radio buttons and the cards share
 * one selection rule through rdAwal: clear all five buttons, then check one. The next button
 * checks the amount and the chosen bank, builds postData from the input and session values, starts
 * the next screen and closes this one.
 */
package com.dev.mywallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dev.mywallet.sessionmanagement.SessionManager;
import com.dev.mywallet.untils_notif.createMessageDialog;
import com.dev.mywallet.untils.EndPoints;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositTopupActivity extends AppCompatActivity {

    private Button btnNext;
    private RadioGroup rdGroup;
    private RadioButton rdBCA;
    private RadioButton rdMandiri;
    private RadioButton rdBRI;
    private RadioButton rdBNI;
    private RadioButton rdOvo;
    private CardView cardBCA;
    private CardView cardMandiri;
    private CardView cardBRI;
    private CardView cardBNI;
    private CardView cardOvo;

    /**
     * Holds the "rekening" array from the most recent getBank response. It is only read inside
     * that response's loop.
     */
    private JSONArray result;
    private SessionManager session;
    /**
     * Filled on the next-button click just before it is placed in the intent extra. If the
     * encoding step throws, it keeps its previous value.
     */
    private String postData = null;
    private EditText txtNominal;
    private createMessageDialog messageDialog;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_topup);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Isi Deposit");

        session = new SessionManager(getApplicationContext());
        messageDialog = new createMessageDialog(DepositTopupActivity.this);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        btnNext = (Button) findViewById(R.id.btn_next);
        txtNominal = (EditText) findViewById(R.id.editText);

        cardBCA = (CardView) findViewById(R.id.bankBCA);
        cardMandiri = (CardView) findViewById(R.id.bankMandiri);
        cardBRI = (CardView) findViewById(R.id.bankBRI);
        cardBNI = (CardView) findViewById(R.id.bankBNI);
        cardOvo = (CardView) findViewById(R.id.walletOvo);

        rdBCA = (RadioButton) findViewById(R.id.radioBCA);
        rdMandiri = (RadioButton) findViewById(R.id.radioMandiri);
        rdBRI = (RadioButton) findViewById(R.id.radioBRI);
        rdBNI = (RadioButton) findViewById(R.id.radioBNI);
        rdOvo = (RadioButton) findViewById(R.id.radiowalletOvo);

        rdGroup = (RadioGroup) findViewById(R.id.radioGroup);

        getBank();

        // Each radio listener clears all five buttons and then rechecks itself when the change was
        // a check. This keeps at most one bank selected across the buttons, whatever their layout
        // grouping.
        rdBCA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rdAwal();
                if (isChecked){
                    rdBCA.setChecked(true);
                }
            }
        });

        rdMandiri.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rdAwal();
                if (isChecked){
                    rdMandiri.setChecked(true);
                }
            }
        });

        rdBRI.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rdAwal();
                if (isChecked){
                    rdBRI.setChecked(true);
                }
            }
        });

        rdBNI.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rdAwal();
                if (isChecked){
                    rdBNI.setChecked(true);
                }
            }
        });

        rdOvo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rdAwal();
                if (isChecked){
                    rdOvo.setChecked(true);
                }
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // A tap anywhere on a card selects that card's radio button, using the same
        // clear-then-check pattern as the listeners.
        cardBCA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdAwal();
                rdBCA.setChecked(true);
            }
        });

        cardMandiri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdAwal();
                rdMandiri.setChecked(true);
            }
        });

        cardBRI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdAwal();
                rdBRI.setChecked(true);

            }
        });

        cardBNI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdAwal();
                rdBNI.setChecked(true);
            }
        });

        cardOvo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rdAwal();
                rdOvo.setChecked(true);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays 0 when parsing fails, for example on empty text, letters or a value beyond
                // int range. Those inputs therefore hit the "Cek Nominal Transfer" error rather
                // than a separate message.
                int nominal = 0;
                String strNominal = txtNominal.getText().toString();
                String strBank = null;

                // Only one of these buttons is expected to be checked; if several were, the first
                // in this order would win. strBank stays null when none is checked.
                if (rdBCA.isChecked()){
                    strBank = "BCA";
                }else if (rdMandiri.isChecked()){
                    strBank = "MANDIRI";
                }else if (rdBRI.isChecked()){
                    strBank = "BRI";
                }else if (rdBNI.isChecked()){
                    strBank = "BNI";
                }else if (rdOvo.isChecked()){
                    strBank = "OVO";
                }

                try{
                    nominal = Integer.parseInt(strNominal);
                }catch (NumberFormatException nfe){}

                // The checks run in order: unparsable or zero amount, then missing bank, then the
                // 50,000 minimum. For example, "30000" with BRI chosen passes the first two and
                // fails the third. "-5" also fails only at the minimum check.
                if (nominal==0){
                    messageDialog.createErrorDialog("Cek Nominal Transfer").show();
                }else if (strBank==null){
                    messageDialog.createErrorDialog("Silahkan pilih bank tujuan").show();
                }else if (nominal<50000){
                    messageDialog.createErrorDialog("Minimal Nominal Transfer Rp 50.000").show();
                }else{
                    try {
                        // The typed text strNominal is sent, not the parsed int, so the exact
                        // input string reaches the server. Each value is URL-encoded into
                        // name=value pairs joined by "&". The agent code and token come from the
                        // session.
                        postData =
                                "servername=" + URLEncoder.encode("wallet", "UTF-8")
                                        + "&username=" + URLEncoder.encode(session.getUserLogin().getKode_agen(), "UTF-8")
                                        + "&nominal=" + URLEncoder.encode(strNominal, "UTF-8")
                                        + "&rekening=" + URLEncoder.encode(strBank, "UTF-8")
                                        + "&token=" +  URLEncoder.encode(session.getPref("token"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // The title, target URL and body travel as intent extras named "title",
                    // "postUrl" and "postData".
                    Intent intent = new Intent(DepositTopupActivity.this, WebPostActivity.class);
                    intent.putExtra("title", "Topup Deposit");
                    intent.putExtra("postUrl", EndPoints.url("https://203.0.113.1:82/appservicepayment/request/prosesdeposit"));
                    intent.putExtra("postData", postData);
                    startActivity(intent);
                    // Finishing here removes the top-up form from the back stack, so going back
                    // from the next screen skips it.
                    finish();
                }
            }
        });
    }

    /**
     * Unchecks all five buttons. Every caller then checks exactly one button, so the order
     * clear-then-check must be kept.
     */
    private void rdAwal(){
        rdBCA.setChecked(false);
        rdMandiri.setChecked(false);
        rdBRI.setChecked(false);
        rdBNI.setChecked(false);
        rdOvo.setChecked(false);
    }

    /**
     * Sends a Volley GET request and expects a JSON object with a "rekening" array whose entries
     * carry a "bank" name. Names are matched case-insensitively, so "mandiri" shows the Mandiri
     * card. Names with no matching card are ignored. A bad entry is skipped and the loop
     * continues, but a missing array abandons the whole parse without a message. A network failure
     * shows a connection error dialog instead.
     */
    private void getBank(){
        StringRequest stringRequest = new StringRequest(EndPoints.url("https://203.0.113.1:82/appservicepayment/request/getrekening/wallet"),
                new Response.Listener<String>(){

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            result= jsonObject.getJSONArray("rekening");
                            for(int i = 0; i < result.length(); i++){
                                try {
                                    JSONObject obj = result.getJSONObject(i);
                                    String data = obj.getString("bank");

                                    if (data.equalsIgnoreCase("BCA")){
                                        cardBCA.setVisibility(View.VISIBLE);
                                    }else if (data.equalsIgnoreCase("Mandiri")){
                                        cardMandiri.setVisibility(View.VISIBLE);
                                    }else if (data.equalsIgnoreCase("BRI")){
                                        cardBRI.setVisibility(View.VISIBLE);
                                    }else if (data.equalsIgnoreCase("BNI")){
                                        cardBNI.setVisibility(View.VISIBLE);
                                    }else if (data.equalsIgnoreCase("OVO")){
                                        cardOvo.setVisibility(View.VISIBLE);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        messageDialog.createErrorDialog("Gagal terhubung ke server").show();
                    }
                });

        // A new request queue is created on each call; onCreate calls this once per activity
        // creation.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }
}
