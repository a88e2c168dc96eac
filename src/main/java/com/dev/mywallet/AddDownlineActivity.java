/*
 * Registers a new downline under the logged-in agent. The name, handphone, address and PIN fields
 * are checked for blanks, then posted as JSON to the register endpoint on a background task. The
 * server's reply decides which dialog is shown. Control runs from onCreate to the submit listener,
 * then registerDownline, then the AsyncTask's onPreExecute, doInBackground and onPostExecute. The
 * upline code is the session agent's code and goes both into the JSON body and as the first
 * argument of ApiOkhttp.POST. A success dialog closes the activity when it is dismissed.
 */
package com.dev.mywallet;

import com.dev.mywallet.untils.EndPoints;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dev.mywallet.dto.GenericResp;
import com.dev.mywallet.proses.ApiOkhttp;
import com.dev.mywallet.sessionmanagement.SessionManager;
import com.dev.mywallet.untils_notif.createMessageDialog;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDownlineActivity extends AppCompatActivity {

    private EditText inputNama;
    private EditText inputHandphone;
    private EditText inputAlamat;
    private EditText inputPin;
    private Button btn_submit;
    private createMessageDialog messageDialog;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_downline);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is whatever the launching intent put under the "judul" extra, so each caller
        // labels this screen itself.
        getSupportActionBar().setTitle(getIntent().getStringExtra("judul"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        session = new SessionManager(getApplicationContext());
        messageDialog = new createMessageDialog(this);

        inputNama = (EditText) findViewById(R.id.nama);
        inputHandphone = (EditText) findViewById(R.id.handphone);
        inputAlamat = (EditText) findViewById(R.id.alamat);
        inputPin = (EditText) findViewById(R.id.pin);
        btn_submit = (Button) findViewById(R.id.btn_submit);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every field is trimmed, so input made only of spaces counts as empty and fails
                // the checks below.
                String s_nama = inputNama.getText().toString().trim();
                String s_handphone = inputHandphone.getText().toString().trim();
                String s_alamat = inputAlamat.getText().toString().trim();
                String s_pin = inputPin.getText().toString().trim();

                // The checks run in a fixed order (name, handphone, address, PIN), and only the
                // first blank field is reported per tap.
                if (TextUtils.isEmpty(s_nama)) {
                    messageDialog.createErrorDialog("Cek Nama").show();
                } else if (TextUtils.isEmpty(s_handphone)) {
                    messageDialog.createErrorDialog("Cek No Handphone").show();
                } else if (TextUtils.isEmpty(s_alamat)) {
                    messageDialog.createErrorDialog("Cek Alamat").show();
                } else if (TextUtils.isEmpty(s_pin)) {
                    messageDialog.createErrorDialog("Cek PIN").show();
                } else {
                    // The upline is always the logged-in user's agent code from the session, never
                    // something typed into the form.
                    registerDownline(s_nama, s_handphone, s_alamat, s_pin, session.getUserLogin().getKode_agen());
                }
            }
        });
    }

    private void registerDownline(String nama, String handphone, String alamat, String pin, String kodeUpline) {
        // The progress dialog and error text are fields of this anonymous task, so each tap on
        // submit gets its own pair. pesanError is written in the background and read in
        // onPostExecute.
        new AsyncTask<String, Void, GenericResp>() {
            ProgressDialog progressDialog;
            String pesanError;

            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(AddDownlineActivity.this, "Registrasi Downline..", "request to server..", true);
            }

            @Override
            protected GenericResp doInBackground(String... params) {
                try {
                    JSONObject paramJson = new JSONObject();
                    try {
                        // The params indices follow the argument order of execute(...) at the end
                        // of this method: 0 name, 1 handphone, 2 address, 3 PIN, 4 upline code.
                        // Reordering either side silently swaps the JSON fields.
                        paramJson.put("name", params[0]);
                        paramJson.put("handphone", params[1]);
                        paramJson.put("alamat", params[2]);
                        paramJson.put("pin", params[3]);
                        paramJson.put("kodeupline", params[4]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The upline code in params[4] is passed again as the first argument of POST,
                    // besides being in the body.
                    String response = ApiOkhttp.POST(params[4], EndPoints.url(EndPoints.URL_REGISTERDL), paramJson.toString());
                    return new Gson().fromJson(response, GenericResp.class);
                } catch (Exception e) {
                    pesanError = e.getMessage();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GenericResp result) {
                // The progress dialog is dismissed first on every path, so it never stays over the
                // result dialog.
                progressDialog.dismiss();
                if (result == null) {
                    messageDialog.createErrorDialog(pesanError).show();
                } else if (result.isSuccess()) {
                    // On success the text comes from the "message" entry of the response data; on
                    // failure it comes from the "error" entry instead.
                    Dialog dialog = messageDialog.createSuccessDialog(result.getData().get("message").toString());
                    // The activity closes only when the user dismisses the success dialog,
                    // returning to the previous screen.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            finish();
                        }
                    });
                    dialog.show();
                } else {
                    messageDialog.createErrorDialog(result.getData().get("error").toString()).show();
                }
            }
        }.execute(nama, handphone, alamat, pin, kodeUpline);
    }
}
