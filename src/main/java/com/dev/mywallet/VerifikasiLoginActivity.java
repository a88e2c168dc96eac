/*
 * Checks a server-issued verification code for an existing agent and completes the login. onCreate
 * reads the agent code and phone from the launching intent, starts a 60-second countdown that
 * keeps the resend link disabled, and wires two actions. Submit posts the typed code through
 * verifikasi, and resend asks the server for a new code through reVerif. A successful verification
 * saves the login session, marks the log type, sends the device's FCM token through updateToken,
 * then opens MainActivity and closes this screen.
 */
package com.dev.mywallet;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.mywallet.dto.GenericResp;
import com.dev.mywallet.proses.ApiOkhttp;
import com.dev.mywallet.sessionmanagement.SessionManager;
import com.dev.mywallet.untils.CountDownTime;
import com.dev.mywallet.untils.EndPoints;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifikasiLoginActivity extends AppCompatActivity {
    private EditText inputKode;
    private Button btnVerif;
    public TextView btnkirimUlang;
    private SessionManager session;
    private FirebaseAuth mAuth;
    /**
     * Agent code from the intent extras; it is sent with every verification attempt.
     */
    private String s_kodeagen;
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    private boolean mVerificationInProgress = false;
    /**
     * Phone from the intent extras; it goes with each verification attempt and is also what
     * reVerif sends when a new code is requested.
     */
    private String s_phone;
    private String mCurrentTime;
    /**
     * Static countdown shared by all instances and started again on each resend.
     */
    private static CountDownTime sCountDownTime = new CountDownTime(60000l,1000);

    private String mVerificationId;
    CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifikasi_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Verifikasi");
        session = new SessionManager(getApplicationContext());

        s_kodeagen = getIntent().getStringExtra("kodeagen");
        s_phone = getIntent().getStringExtra("phone");

        inputKode = (EditText) findViewById(R.id.input_Kode);
        btnVerif = (Button) findViewById(R.id.submit);
        btnkirimUlang = (TextView) findViewById(R.id.kirimUlang);
        btnkirimUlang.setPaintFlags(btnkirimUlang.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        countDownTimer =  new MyCountDownTimer(60000,1000l);
        countDownTimer.start();
        // Stays disabled until MyCountDownTimer.onFinish, after 60 one-second ticks.
        btnkirimUlang.setEnabled(false);




        btnVerif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String kode = inputKode.getText().toString();
                if(TextUtils.isEmpty(kode)){
                    Toast.makeText(getApplicationContext(), "Enter kode verifikasi !", Toast.LENGTH_SHORT).show();
                }
                else {
                     // This screen sends an empty string as the email.
                     verifikasi(s_kodeagen, kode, s_phone, "");
                }
            }
        });

        btnkirimUlang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is disabled before the request so repeated taps cannot trigger several
                // resends; the phone goes to reVerif as the username.
                btnkirimUlang.setEnabled(false);
                sCountDownTime.start(VerifikasiLoginActivity.this);
                reVerif(s_phone);
                Toast.makeText(VerifikasiLoginActivity.this, "Send", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Posts agent code, typed code, phone and email to the login-verification endpoint; execute
     * passes them in that order, matching strings[0] to strings[3]. Any exception becomes a null
     * result with its message kept in pesanError.
     */
    private void verifikasi(final String kodeAgen, final String kodeAktivasi, final String noHp, final String email){
        new AsyncTask<String,Void, GenericResp>(){
            String pesanError;
            ProgressDialog progressDialog = null;
            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(VerifikasiLoginActivity.this, "Verifikasi",
                        "mengecek kode verifikasi", true);
            }

            @Override
            protected GenericResp doInBackground(String... strings) {
                try {
                    ApiOkhttp json = new ApiOkhttp();
                    JSONObject emailVerifikasi = new JSONObject();
                    try {
                        emailVerifikasi.put("kodeagen", strings[0]);
                        emailVerifikasi.put("kodeaktivasi", strings[1]);
                        emailVerifikasi.put("phone", strings[2]);
                        emailVerifikasi.put("email", strings[3]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String sResponse = json.POST("", EndPoints.url("https://203.0.113.10:82/appservicepayment/api/verifikasilogin"), emailVerifikasi.toString());
                    System.out.println("response:"+sResponse.trim());
                    return new Gson().fromJson(sResponse,GenericResp.class);
                }
                catch (Exception e){
                    pesanError = e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(GenericResp genericResp) {
                progressDialog.dismiss();
                if (genericResp==null){
                    Toast.makeText(VerifikasiLoginActivity.this, pesanError, Toast.LENGTH_SHORT).show();
                }
                else {
                    if (genericResp.isSuccess()){
                        System.out.println("masuk isSuccess:"+genericResp.getData());
                        String kodeag = genericResp.getData().get("kodeagen").toString();
                        String username = genericResp.getData().get("username").toString();

                        // The session holds the server's fullname, email, username and agent code.
                        session.createLoginSession(genericResp.getData().get("fullname").toString(),genericResp.getData().get("email").toString(), username, kodeag);

                        // updateToken reads phone and agent code back from the session, so it has
                        // to run after createLoginSession has stored them.
                        session.createTypeLog("1");
                        // The device's current FCM registration token, sent to the server and then
                        // cached in the session.
                        String s_token = FirebaseInstanceId.getInstance().getToken();
                        updateToken(session.getUserLogin().getPhone(),s_token,session.getUserLogin().getKode_agen());
                        Intent i = new Intent( VerifikasiLoginActivity.this,MainActivity.class);

                        startActivity(i);
                        // Finishing here keeps Back from returning to code entry.
                        finish();

                    }
                    else {
                        // The failure message is read from the "error" entry of the response data.
                        Toast.makeText(VerifikasiLoginActivity.this, genericResp.getData().get("error").toString(), Toast.LENGTH_SHORT).show();
                    }
                }


            }
        }.execute(kodeAgen, kodeAktivasi, noHp, email);
    }

    /**
     * Asks the server for a new code, sending the phone under "username" together with a constant
     * password field. No progress dialog is shown, and a failure only sets pesanError.
     */
    private void reVerif(final String username){
        new AsyncTask<String,Void, GenericResp>(){
            String pesanError;
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected GenericResp doInBackground(String... strings) {
                try {
                    ApiOkhttp json = new ApiOkhttp();
                    JSONObject emailVerifikasi = new JSONObject();
                    try {
                        emailVerifikasi.put("username", strings[0]);
                        emailVerifikasi.put("password", "12345");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String sResponse = json.POST("", EndPoints.url("https://203.0.113.10:82/appservicepayment/api/ulangkodeverif"), emailVerifikasi.toString());
                    System.out.println("response:"+sResponse.trim());
                    return new Gson().fromJson(sResponse,GenericResp.class);
                }
                catch (Exception e){
                    pesanError = e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(GenericResp genericResp) {
                if (genericResp==null){

                }
                else {
                    if (genericResp.isSuccess()){

                    }
                }

            }
        }.execute(username);

    }

    /**
     * Sends phone, FCM token and agent code to the token-update endpoint on a background thread;
     * an exception is printed and leaves response null.
     */
    private void updateToken(final String phone, final String token, final String kodeagen){
        new AsyncTask<String,Void,String>(){
            String response;
            @Override
            protected String doInBackground(String... strings) {
                ApiOkhttp json = new ApiOkhttp();
                try {
                    JSONObject token_update = new JSONObject();
                    try {
                        token_update.put("phone", phone);
                        token_update.put("token", token);
                        token_update.put("kodeagen", kodeagen);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    response = json.POST("", EndPoints.url("https://203.0.113.10:82/appservicepayment/api/updatetokenreg"), token_update.toString());
                    System.out.println("responsetoken="+response);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(String s) {
                // The token is cached in the session whatever the server answered, even after a
                // failed request.
                session.createSessionToken(token);

            }
        }.execute();
    }

    /**
     * Shows the latest countdown seconds on the resend link.
     */
    private void updateTextView(){
        btnkirimUlang.setText(mCurrentTime);
    }

    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval){
            super(millisInFuture,countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            System.out.println("System.out :::"+millisUntilFinished);
            // Seconds within the current minute, padded to two digits; for example 30000 ms gives
            // "30".
            mCurrentTime = String.format("%02d"
                    , TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
            );


            updateTextView();
        }

        @Override
        public void onFinish() {
            // After the 60 seconds, resend becomes available again with its plain label.
            btnkirimUlang.setEnabled(true);
            btnkirimUlang.setText("Kirim Ulang");
        }

    }

}
