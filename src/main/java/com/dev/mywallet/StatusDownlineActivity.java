/*
 * Lets the logged-in agent change the status of one of its downline agents. On start it fetches
 * the downline list for the session's agent code and fills a spinner whose row 0 is a placeholder.
 * Each of the three buttons passes a one-letter status (Y, S or N) to prosesRequest, which checks
 * the PIN and the selection, asks for confirmation, and then calls updateStatus to post the change
 * on a background task. A success response opens ResponPulsaActivity with the returned rc and
 * message and closes this screen; other outcomes show a dialog. The spinner arrays and the chosen
 * downline code are fields shared by the network callback, the selection listener and the button
 * handlers.
 */
package com.dev.mywallet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dev.mywallet.adapter.CustomProdukAdapter;
import com.dev.mywallet.dto.GenericResp;
import com.dev.mywallet.proses.ApiOkhttp;
import com.dev.mywallet.sessionmanagement.SessionManager;
import com.dev.mywallet.untils.EndPoints;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusDownlineActivity extends AppCompatActivity {
    /**
     * Last "downline" array received from the server; written only by getDownline's response
     * listener.
     */
    private JSONArray result;
    /**
     * spinnerNama and spinnerKode are parallel arrays: index i of each describes the same spinner
     * row, with index 0 the placeholder. Both stay null until the downline response arrives.
     */
    String [] spinnerNama;
    String [] spinnerKode;
    /**
     * Set by onUserInteraction and never cleared; the selection listener writes s_kodeDownline
     * only once this is true, so selections made before any touch or key press are ignored.
     */
    private boolean isUserInteracting;
    private ProgressBar progressBar;
    private SessionManager session;
    private Spinner mSpinner;
    /**
     * s_kodeDownline is the code of the downline chosen in the spinner, read when a status button
     * is pressed; s_pin is filled by prosesRequest just before the confirmation dialog.
     */
    String s_pin, s_status, s_kodeDownline;
    private Button btn_suspand, btn_blok, btn_aktif;
    private EditText inputPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_downline);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Ubah Status");
        session = new SessionManager(getApplicationContext());
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mSpinner = (Spinner) findViewById(R.id.spinner);
        inputPin = (EditText) findViewById(R.id.pin);
        btn_suspand = (Button) findViewById(R.id.btn_suspand);
        btn_blok = (Button) findViewById(R.id.btn_blok);
        btn_aktif = (Button) findViewById(R.id.btn_aktif);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // get downline dari server
        getDownline(session.getUserLogin().getKode_agen());

        // Maps a spinner position to the code array; because of the placeholder offset, position 2
        // gives spinnerKode[2], the code of the second downline in the server's list.
        mSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                if (isUserInteracting){
                    s_kodeDownline = spinnerKode[position];
                }
            }
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        // Each button sends its own status letter and confirmation text: Y to activate, S to
        // suspend, N to block.
        btn_aktif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prosesRequest(s_kodeDownline, "Y", "Aktifkan agen "+s_kodeDownline+" ?");
            }
        });

        btn_suspand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prosesRequest(s_kodeDownline, "S", "Suspand agen "+s_kodeDownline+" ?");
            }
        });

        btn_blok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prosesRequest(s_kodeDownline, "N", "Blok agen "+s_kodeDownline+" ?");
            }
        });

    }

    /**
     * Validation runs in a fixed order: an empty PIN is reported first, then a placeholder
     * selection (position 0, or -1 while the spinner has no adapter). Only when both pass does a
     * confirmation dialog open, and the status update runs only from its Yes button. The PIN is
     * copied into s_pin here, and the Yes callback reads that field.
     */
    private void prosesRequest(final String KodeDownline, final String Status, final String message) {
        int i_proses;

        i_proses = mSpinner.getSelectedItemPosition();
        s_pin = inputPin.getText().toString();
        if (s_pin.length()<1){
            createResponDialog("Cek PIN...").show();
        }else if (i_proses<=0){
            createResponDialog("Pilih Downline").show();
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(StatusDownlineActivity.this);
            builder.setTitle("Konfirmasi");
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Sends the logged-in agent's code as the requester, plus the downline code
                    // and status captured when the button was pressed.
                    updateStatus(session.getUserLogin().getKode_agen(), KodeDownline, s_pin, Status);
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Choosing No sends nothing; the dialog simply closes and the form keeps its
                    // input.
                    System.out.println("cancel trx");
                }
            });
            builder.create().show();
        }
    }

    /**
     * The execute arguments arrive in doInBackground as strings[0] to strings[3] in the order
     * kodeAgen, kodeDownline, pin, status, so the JSON keys below depend on that order. The
     * request and parsing run off the main thread; the dialogs run on it.
     */
    private void updateStatus(final String kodeAgen, final String kodeDownline, final String pin, final String status) {
        new AsyncTask<String, Void, GenericResp>() {
            ProgressDialog progressDialog;
            // Holds the message of any exception caught in doInBackground; onPostExecute shows it
            // when the result is null.
            String pesanError;


            @Override
            protected void onPreExecute() {
                // Indeterminate progress dialog shown before the request starts; onPostExecute
                // dismisses it on every path.
                progressDialog = ProgressDialog.show(StatusDownlineActivity.this, "Set Status..", "request to server..", true);

            }

            @Override
            protected GenericResp doInBackground(String... strings) {
                try {
                    ApiOkhttp apiOkhttp = new ApiOkhttp();

                    JSONObject jsonObject = new JSONObject();

                    // A failed put is only logged, so the request still goes out with whatever
                    // keys were added before the failure.
                    try {
                        jsonObject.put("kodeagen",strings[0]);
                        jsonObject.put("kodedownline", strings[1]);
                        jsonObject.put("pin",strings[2]);
                        jsonObject.put("status",strings[3]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String paramData = jsonObject.toString();

                    // The agent code (strings[0]) is the POST's first argument. Any exception
                    // here, including a null response reaching trim() or a body Gson cannot parse,
                    // falls into the catch and yields null.
                    String response = apiOkhttp.POST(strings[0], EndPoints.url("https://203.0.113.10:82/appservicepayment/request/updatestatus"), paramData);
                    System.out.println("response:"+response.trim());
                    return new Gson().fromJson(response, GenericResp.class);
                }catch (Exception e){
                    pesanError = e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(GenericResp genericResp) {
                progressDialog.dismiss();
                // Null means the request or parsing threw; the dialog shows that exception's
                // message.
                if (genericResp==null){
                    createResponDialog(pesanError).show();
                }else{
                    // On success the data map must hold both "rc" and "message"; the result screen
                    // receives them as strings, and finish() keeps Back from returning to this
                    // form.
                    if (genericResp.isSuccess()){
                        System.out.println("isSuccess:"+genericResp.getData());
                        System.out.println("startService:");
                        Intent i = null;

                        i = new Intent(StatusDownlineActivity.this, ResponPulsaActivity.class);
                        i.putExtra("rc", genericResp.getData().get("rc").toString());
                        i.putExtra("respon", genericResp.getData().get("message").toString());
                        startActivity(i);
                        finish();

                    }else{
                        String messageInfo;
                        // When the server reports no success, its "message" is shown in a
                        // non-cancelable dialog whose OK button only closes it, leaving the form
                        // open for another attempt.
                        messageInfo = genericResp.getData().get("message").toString();

                        AlertDialog.Builder builder = new AlertDialog.Builder(StatusDownlineActivity.this);
                        builder.setTitle("Informasi");
                        builder.setMessage(messageInfo);
                        builder.setCancelable(false);
                        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.create().show();
                    }
                }
            }
        }.execute(kodeAgen, kodeDownline, pin, status);
    }

    /**
     * Builds a borderless, transparent-background dialog from dialog_error_custom showing the
     * given text, with a close button that dismisses it. Callers must call show() themselves. The
     * no-title feature has to be requested before setContentView, or Android throws.
     */
    private Dialog createResponDialog(String pesan){
        final Dialog dialog = new Dialog(StatusDownlineActivity.this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_error_custom);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView text = (TextView) dialog.findViewById(R.id.message);
        text.setText(pesan);

        dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Volley GET with the agent code appended to the endpoint path. On success the "downline"
     * array goes to getDescription, which also hides the progress bar; on a network error the bar
     * is hidden and an error dialog shown. A body without a "downline" array is only logged, so
     * the progress bar stays visible and the spinner stays empty.
     */
    private void getDownline(final String kodeAgen) {
        StringRequest stringRequest = new StringRequest(EndPoints.url("https://203.0.113.10:82/appservicepayment/request/getdownline/")+kodeAgen,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("responsegetData:" + response);
                            JSONObject j = new JSONObject(response);
                            result = j.getJSONArray("downline");
                            getDescription(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        createResponDialog("Gagal terhubung ke server").show();
                    }
                });
        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Arrays are one slot longer than the server list, with the placeholder at index 0 and server
     * entry i at i+1. For example, two downlines give ["-- pilih downline --", "(nama0)",
     * "(nama1)"] and ["", kode0, kode1]. An entry missing a field is logged and its remaining
     * slots stay null.
     */
    private void getDescription(JSONArray j) {
        spinnerNama = new String[j.length()+1];
        spinnerKode = new String[j.length()+1];
        spinnerNama[0] = "-- pilih downline --";
        spinnerKode[0] = "";

        for (int i = 0; i < j.length(); i++) {
            try {
                JSONObject json;
                json = j.getJSONObject(i);
                System.out.println("jsonjson:"+json);
                spinnerNama[i + 1] = "(" + json.getString("nama") + ")";
                spinnerKode[i + 1] = json.getString("kode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //creating spinner
        CustomProdukAdapter adapter = new CustomProdukAdapter(this, spinnerNama, spinnerKode);
        // Attaching the adapter makes the spinner select row 0, which fires onItemSelected.
        mSpinner.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Android calls this on any touch, key or trackball event in the activity; after the first
     * call the flag stays true for the activity's life.
     */
    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        isUserInteracting = true;
    }
}
