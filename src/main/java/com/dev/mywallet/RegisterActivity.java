/*
 * Collects an agent registration form, validates it, asks for confirmation, and posts it as JSON
 * from a background AsyncTask. The user does not type the phone number: onCreate takes it from the
 * Firebase user or from the stored SessionManager login. updateData fills in the referral field,
 * first from onCreate and again whenever a local broadcast with action ACTION_UPDATE_DATA arrives
 * while the activity is resumed. The rc value in the server response decides the next step: store
 * a login session and open MainActivity, open LoginActivity, or show an error.
 */
package com.dev.mywallet;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dev.mywallet.dto.GenericResp;
import com.dev.mywallet.proses.ApiOkhttp;
import com.dev.mywallet.service.FcmRegistrationIntentService;
import com.dev.mywallet.sessionmanagement.SessionManager;
import com.dev.mywallet.untils_notif.createMessageDialog;
import com.dev.mywallet.untils.EndPoints;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    private EditText inputNama;
    private EditText inputPin;
    private EditText inputAlamat;
    private EditText inputRefCode;

    private ProgressBar progressBar;

    /**
     * Set once in onCreate and sent with every submission, both as a form field and as the first
     * argument of ApiOkhttp.POST.
     */
    private String phoneNumber;

    private Button btn_submit;

    private createMessageDialog messageDialog;

    private FirebaseAuth mAuth;

    private SessionManager session;
    private String s_nama;
    private String s_pin;
    private String s_alamat;
    private String s_refcode;

    /**
     * Registered only between onResume and onPause, so a broadcast sent while the activity is
     * paused does not reach it, and onResume does not call updateData itself.
     */
    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Registrasi Agen");

        session = new SessionManager(getApplicationContext());

        mAuth = FirebaseAuth.getInstance();

        // The number comes from Firebase only when the session type is "1" and a Firebase user is
        // signed in; every other case reads it from the stored login.
        if ("1".equals(session.getType())) {
            if (mAuth.getCurrentUser() != null) {
                // Rewrites the +62 prefix to a leading 0, so "+6281234" becomes "081234";
                // String.replace affects every occurrence of "+62", not only a leading one.
                phoneNumber = mAuth.getCurrentUser().getPhoneNumber().replace("+62", "0");
                System.out.println("phoneNumber=" + phoneNumber);
            } else {
                phoneNumber = session.getUserLogin().getPhone();
            }
        } else {
            phoneNumber = session.getUserLogin().getPhone();
        }

        messageDialog = new createMessageDialog(this);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        inputNama = (EditText) findViewById(R.id.nama);
        inputPin = (EditText) findViewById(R.id.pin);
        inputAlamat = (EditText) findViewById(R.id.alamat);
        inputRefCode = (EditText) findViewById(R.id.refcode);
        btn_submit = (Button) findViewById(R.id.btn_submit);


        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The values are copied into the s_ fields at click time, and the Yes handler of
                // the confirmation dialog sends those copies.
                s_nama = inputNama.getText().toString();
                s_alamat = inputAlamat.getText().toString();
                s_pin = inputPin.getText().toString();
                s_refcode = inputRefCode.getText().toString();

                // The checks run in order and stop at the first failure: name and address need at
                // least two characters, and the untrimmed PIN needs at least four; the referral
                // code is not checked and may be empty.
                if (s_nama.length() < 2) {
                    messageDialog.createErrorDialog("Cek Nama").show();
                } else if (s_alamat.length() < 2) {
                    messageDialog.createErrorDialog("Cek Alamat").show();
                } else if (s_pin.length() < 4) {
                    messageDialog.createErrorDialog("Cek PIN.. \nPin minimal 4 digit.").show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
                    builder.setTitle("Konfirmasi");
                    builder.setMessage("Data yang anda kirim sudah sesuai ?");
                    builder.setCancelable(true);

                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            // Registration starts only after the user confirms; No just logs and
                            // lets the dialog close.
                            register(s_nama, s_alamat, s_pin, phoneNumber, s_refcode);

                        }
                    });

                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            System.out.println("cancel trx");
                        }
                    });

                    builder.create().show();
                }
            }
        });

        // Fills in the referral field once at startup; later updates arrive through
        // mUpdateReceiver.
        updateData();

    }

    /**
     * The five arguments go to execute in the order name, address, PIN, phone, referral, and
     * doInBackground reads them back by those positions, so this order and the JSON keys must
     * change together.
     */
    private void register(String nama, final String alamat, final String pin, final String phone, String refCode) {
        new AsyncTask<String, Void, GenericResp>() {
            ProgressDialog progressDialog;
            String pesanError;

            @Override
            protected void onPreExecute() {
                // Indeterminate dialog shown on the UI thread before the request starts;
                // onPostExecute dismisses it on every path.
                progressDialog = ProgressDialog.show(RegisterActivity.this, "Registrasi..", "request to server..", true);
            }

            @Override
            protected GenericResp doInBackground(String... params) {
                try {
                    ApiOkhttp apiOkhttp = new ApiOkhttp();
                    JSONObject paramJson = new JSONObject();
                    try {
                        paramJson.put("name", params[0]);
                        paramJson.put("alamat", params[1]);
                        paramJson.put("pin", params[2]);
                        paramJson.put("handphone", params[3]);
                        paramJson.put("kodeupline", params[4]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String response = apiOkhttp.POST(params[3],
                            EndPoints.url("https://203.0.113.10:82/appservicepayment/request/registrasiagen"), paramJson.toString());
                    System.out.println("response:" + response.trim());
                    return new Gson().fromJson(response, GenericResp.class);
                } catch (Exception e) {
                    // Any exception from the request, the trim or the Gson parse ends up here; its
                    // message is kept for onPostExecute, and the task returns null.
                    pesanError = e.getMessage();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GenericResp result) {
                progressDialog.dismiss();

                if (result == null) {
                    // A null message, or one containing "failed to connect", is shown as a generic
                    // connection failure; any other message is shown as it is.
                    if (pesanError == null || pesanError.contains("failed to connect")) {
                        messageDialog.createErrorDialog("Gagal terhubung ke server").show();
                    } else {
                        messageDialog.createErrorDialog(pesanError).show();
                    }

                } else {
                    if (result.isSuccess()) {
                        System.out.println("masuk isSuccess:"+result.getData());
                        String rc = result.getData().get("rc").toString();
                        System.out.println("masuk startService:"+rc);

                        // On success, rc "0001" stores a session with the returned kodeagen,
                        // starts FcmRegistrationIntentService with phone and kodeagen, and
                        // replaces this screen with MainActivity; any other rc opens LoginActivity
                        // instead.
                        if (rc.equals("0001")) {
                            String kodeAgen = result.getData().get("kodeagen").toString();
                            // The session stores the submitted name, an empty email and the
                            // kodeagen from the response.
                            session.createLoginSession(nama, "", phone, kodeAgen);

                            Intent intent = new Intent(RegisterActivity.this, FcmRegistrationIntentService.class);
                            intent.putExtra("phone", phone);
                            intent.putExtra("kodeagen", kodeAgen);
                            startService(intent);

                            Intent i = new Intent(RegisterActivity.this, MainActivity.class);
                            i.putExtra("nama", "");
                            i.putExtra("email", "");
                            startActivity(i);
                            finish();
                        } else {
                            Intent i = new Intent(RegisterActivity.this, LoginActivity.class);
                            startActivity(i);
                            finish();
                        }

                    } else {
                        // On failure, rc still chooses the branch: "0003" uses the kode and nama
                        // returned by the server, and anything else shows the response's error
                        // text.
                        String rc = result.getData().get("rc").toString();

                        if (rc.equals("0003")) {
                            final String kode = result.getData().get("kode").toString();
                            final String name = result.getData().get("nama").toString();

                            AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
                            builder.setTitle("Informasi");
                            builder.setMessage("Anda sudah terdaftar sebelumnya.\n" +
                                    "Kode: "+kode+"\nNama: "+name);
                            builder.setCancelable(false);

                            // The session is written before the dialog is shown, so it is stored
                            // whether or not the user presses OK.
                            session.createLoginSession(name, "", phone, kode);

                            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // OK opens MainActivity with the returned name but does not
                                    // call finish, so this activity stays on the back stack.
                                    Intent i = new Intent(RegisterActivity.this, MainActivity.class);
                                    i.putExtra("nama", name);
                                    i.putExtra("email", "");
                                    startActivity(i);
                                }
                            });

                            builder.create().show();
                        } else {
                            Toast.makeText(RegisterActivity.this, result.getData().get("error").toString(), Toast.LENGTH_SHORT).show();

                            // Only rc "0002" leaves this screen for LoginActivity; other failure
                            // codes keep the form open for editing and another try.
                            if (rc.equals("0002")) {
                                Intent i = new Intent(RegisterActivity.this, LoginActivity.class);
                                startActivity(i);
                                finish();
                            }
                        }
                    }
                }
            }
        }.execute(nama, alamat, pin, phone, refCode);
    }

    /**
     * Puts the raw referrer data from MyApplication into the referral field when a referrer is
     * detected, and an empty string otherwise, so each call overwrites whatever the user typed
     * there.
     */
    private void updateData() {
        boolean isReferrerDetected = MyApplication.isReferrerDetected(getApplicationContext());
        String referrerData = MyApplication.getReferrerDataRaw(getApplicationContext());

        String refCode = "";

        if (isReferrerDetected) {
            refCode = referrerData;
        }

        inputRefCode.setText(refCode);
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so the receiver is added once per resume and
        // removed once per pause.
        LocalBroadcastManager.getInstance(
                this).unregisterReceiver(mUpdateReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mUpdateReceiver,
                        new IntentFilter("ACTION_UPDATE_DATA"));
        super.onResume();
    }
}
