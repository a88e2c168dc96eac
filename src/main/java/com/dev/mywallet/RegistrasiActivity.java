/*
 * Completes a wallet sign-up: phone, name, address and referral arrive as Intent extras, and this
 * screen adds a PIN. The address extra fills in an editable location field, and the trimmed field
 * value is what gets sent. On submit the inputs are checked, a progress dialog opens, and register
 * posts the data as JSON from an AsyncTask. On success it starts FcmRegistrationIntentService with
 * the phone and kodeagen from the response, then moves to LoginActivity. The sign-in button skips
 * registration and goes straight to LoginActivity.
 */
package com.dev.mywallet;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dev.mywallet.dto.GenericResp;
import com.dev.mywallet.proses.ApiOkhttp;
import com.dev.mywallet.service.FcmRegistrationIntentService;
import com.dev.mywallet.untils_notif.createMessageDialog;
import com.dev.mywallet.untils.EndPoints;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrasiActivity extends AppCompatActivity {

    private Button btnSignIn, btnSignUp;
    private EditText inputName,inputPin,inputRefCode,inputLokasi;
    private createMessageDialog messageDialog;

    /**
     * Read from the starting Intent; each is null when its extra is absent, and the submit checks
     * catch this for phone and name.
     */
    String s_referral, s_alamat, s_nama, s_phone;
    private String alamat;

    /**
     * Kept at activity level because the click handler opens the dialog and register's
     * onPostExecute dismisses it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrasi);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        messageDialog = new createMessageDialog(this);
        s_alamat = getIntent().getStringExtra("lokasi");
        s_referral = getIntent().getStringExtra("referral");
        s_nama = getIntent().getStringExtra("nama");
        s_phone = getIntent().getStringExtra("phone");

        inputLokasi = (EditText) findViewById(R.id.txtlokasi);
        inputPin = (EditText) findViewById(R.id.pin);
        btnSignUp = (Button) findViewById(R.id.sign_up_button);
        btnSignIn = (Button) findViewById(R.id.sign_in_button);

        inputLokasi.setText(s_alamat);

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegistrasiActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pin = inputPin.getText().toString().trim();
                alamat = inputLokasi.getText().toString().trim();

                // The checks stop at the first failure. Phone and name come only from the Intent,
                // so this screen offers no field to correct them. The address must be non-empty
                // after trimming, and the trimmed PIN needs at least four characters, so " 12 "
                // becomes "12" and is rejected.
                if (TextUtils.isEmpty(s_phone)) {
                    messageDialog.createErrorDialog("Masukkan No.HP!").show();
                    return;
                }

                if (TextUtils.isEmpty(s_nama)) {
                    messageDialog.createErrorDialog("Masukkan Nama!").show();
                    return;
                }

                if (TextUtils.isEmpty(alamat)) {
                    messageDialog.createErrorDialog("Masukkan Alamat!").show();
                    return;
                }

                if (pin.length() < 4) {
                    messageDialog.createErrorDialog("Pin terlalu pendek, Masukkan minimal 4 karakter!").show();
                    return;
                }

                // The dialog opens before the task starts, so it covers the whole request and
                // closes in onPostExecute.
                progressDialog = ProgressDialog.show(RegistrasiActivity.this, "Loading", "please wait..", true);

                register(s_phone,s_nama, alamat, pin, s_referral);


            }
        });
    }

    /**
     * The values go to execute as phone, name, PIN, address, referral, which differs from this
     * method's parameter order; doInBackground reads them in the execute order, so each JSON key
     * gets the matching value.
     */
    private void register(final String phone, final String nama, final String alamat, String pin, String referral) {
        new AsyncTask<String, Void, GenericResp>() {
            String pesanError;
            AlertDialog.Builder alertDialog;

            @Override
            protected void onPreExecute() {
                alertDialog = new AlertDialog.Builder(RegistrasiActivity.this);
            }

            @Override
            protected GenericResp doInBackground(String... params) {
                try {
                    ApiOkhttp apiOkhttp = new ApiOkhttp();
                    JSONObject paramJson = new JSONObject();
                    try {
                        paramJson.put("handphone", params[0]);
                        paramJson.put("name", params[1]);
                        paramJson.put("pin", params[2]);
                        paramJson.put("alamat", params[3]);
                        // The org.json put drops the key when the value is null, so a missing
                        // referral extra leaves kodeupline out of the body.
                        paramJson.put("kodeupline", params[4]);
                        // Every body carries prefix "wallet" in addition to the form fields.
                        paramJson.put("prefix", "wallet");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // An empty string is passed as POST's first argument for this request.
                    String response = apiOkhttp.POST("", EndPoints.url("https://203.0.113.10:82/appservicepayment/api/daftarbaru"),
                            paramJson.toString());
                    System.out.println("masuk response:" + response.trim());
                    return new Gson().fromJson(response, GenericResp.class);
                } catch (Exception e) {
                    // Any exception, including a failed Gson parse, leaves its message here, and
                    // the task returns null.
                    pesanError = e.getMessage();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GenericResp result) {
                progressDialog.dismiss();

                if (result == null) {
                    // The exception message is shown as it is, with no separate text for
                    // connection failures.
                    Toast.makeText(RegistrasiActivity.this, pesanError, Toast.LENGTH_SHORT).show();

                } else {
                    if (result.isSuccess()) {
                        System.out.println("isSuccess:" + result.getData());

                        // FcmRegistrationIntentService receives the phone and kodeagen from the
                        // response, not the submitted phone; the phone goes in both the username
                        // and phone extras.
                        String phoneResp = result.getData().get("phone").toString();
                        String kodeAgen = result.getData().get("kodeagen").toString();

                        Intent intent = new Intent(RegistrasiActivity.this, FcmRegistrationIntentService.class);
                        intent.putExtra("username", phoneResp);
                        intent.putExtra("phone", phoneResp);
                        intent.putExtra("kodeagen", kodeAgen);
                        startService(intent);
                        System.out.println("startService:");

                        // The response's message becomes the dialog title, and a fixed text
                        // becomes its body.
                        alertDialog.setMessage("Pendaftaran berhasil")
                                .setTitle(result.getData().get("message").toString())
                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .create().show();

                        System.out.println("masuk message:" + result.getData().get("message").toString());

                        // LoginActivity is started and this activity finished right after show,
                        // without waiting for OK.
                        Intent i = new Intent(RegistrasiActivity.this, LoginActivity.class);
                        startActivity(i);
                        finish();
                    } else {
                        // On failure the server's error text appears as a toast, and the form
                        // stays open for another try.
                        Toast.makeText(RegistrasiActivity.this, result.getData().get("error").toString(), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }.execute(phone, nama, pin, alamat, referral);
    }
}
