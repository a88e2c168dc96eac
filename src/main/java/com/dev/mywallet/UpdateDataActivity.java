/*
 * Collects an address and a transaction PIN for an agent and sends them to the server together
 * with the device's Firebase token. onCreate decides which agent the form is for, prefills the
 * name and validates the input on submit. updateDataAgen then posts from a background task. The
 * reply decides the next screen: MainActivity after the user status is marked in the session,
 * LoginNewActivity when the reply reports failure, or an error dialog when no reply could be read.
 */
package com.dev.mywallet;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.dev.mywallet.dto.GenericResp;
import com.dev.mywallet.proses.ApiOkhttp;
import com.dev.mywallet.sessionmanagement.SessionManager;
import com.dev.mywallet.untils_notif.createMessageDialog;
import com.dev.mywallet.untils.EndPoints;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDataActivity extends AppCompatActivity {
    private SessionManager session;
    private createMessageDialog messageDialog;
    private String kodeAgen,nama;
    private Button btnSubmit;
    private EditText inputNama, inputAlamat, inputPin;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_data);

        // Build toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Input Data");

        session = new SessionManager(getApplicationContext());
        messageDialog = new createMessageDialog(UpdateDataActivity.this);

        // The agent code and name come from the starting intent when provided.
        kodeAgen = getIntent().getStringExtra("kodeagen");
        nama = getIntent().getStringExtra("nama");
        System.out.println("masuk kodeAgen:"+kodeAgen);

        // Only a missing kodeagen extra triggers the fallback; then both code and name are taken
        // from the logged-in user, replacing any name extra.
        if (kodeAgen == null) {
            kodeAgen = session.getUserLogin().getKode_agen();
            nama = session.getUserLogin().getName();
        }

        inputNama = (EditText) findViewById(R.id.nama);
        inputAlamat = (EditText) findViewById(R.id.alamat);
        inputPin = (EditText) findViewById(R.id.pin);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        inputNama.setText(nama);
        progressBar.setVisibility(View.GONE);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String alamat = inputAlamat.getText().toString();
                String pin= inputPin.getText().toString();
                // The address must be non-empty and the PIN at least 4 characters. For example,
                // "123" shows the too-short error and sends nothing; no upper bound or digit check
                // is applied here.
                if (alamat.length()<1) {
                    messageDialog.createErrorDialog("Alamat tidak boleh kosong").show();
                }else if (pin.length()<4) {
                    messageDialog.createErrorDialog("Pin transaksi tidak boleh kurang dari 4 digit").show();
                }else{
                    updateDataAgen(kodeAgen,alamat,pin);
                }
            }
        });
    }

    private void updateDataAgen(final String kodeagen, final String alamat, final String pin) {
        // The Firebase token is read on the calling thread before the task starts and is sent as
        // strings[3].
        final String token = FirebaseInstanceId.getInstance().getToken();
        AsyncTask<String, Void, GenericResp> myTask = new AsyncTask<String, Void, GenericResp>() {
            ProgressDialog progressDialog;
            String pesanError;
            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(UpdateDataActivity.this, "Loading..","please wait..", true);
            }

            @Override
            protected GenericResp doInBackground(String... strings) {
                try{
                    ApiOkhttp apiOkhttp = new ApiOkhttp();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("kodeagen", strings[0]);
                        jsonObject.put("alamat", strings[1]);
                        jsonObject.put("pin", strings[2]);
                        jsonObject.put("token", strings[3]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // kodeagen is also given as the first POST argument.
                    String response = ApiOkhttp.POST(kodeagen,EndPoints.url("https://203.0.113.10:82/appservicepayment/request/updatedatareg"), jsonObject.toString());
                    System.out.println("masuk response:"+response.trim());
                    return new Gson().fromJson(response, GenericResp.class);
                }catch (Exception e){
                    pesanError = e.getMessage();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GenericResp resp) {
                progressDialog.dismiss();
                if (resp == null) {
                    // A null message, or one containing "failed to connect", is replaced with a
                    // generic cannot-reach-server text; any other message is shown as is.
                    if (pesanError == null || pesanError.contains("failed to connect")) {
                        messageDialog.createErrorDialog("Gagal terhubung ke server").show();
                    } else {
                        messageDialog.createErrorDialog(pesanError).show();
                    }
                } else if (resp.isSuccess()) {
                    // The status is recorded in the session before moving on, and the agent code
                    // travels to MainActivity under the extra name "email".
                    session.createStatusUser();
                    Intent i = new Intent(UpdateDataActivity.this, MainActivity.class);
                    i.putExtra("email", kodeagen);
                    startActivity(i);
                    finish();
                } else {
                    // A reply with success false sends the user to LoginNewActivity without
                    // showing the server's message.
                    Intent i = new Intent(UpdateDataActivity.this, LoginNewActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        };
        myTask.execute(kodeagen, alamat, pin, token);
    }
}
