/*
 * Verifies a phone number with a Firebase SMS code, then routes the user by whether the server
 * already knows that number. onCreate normalises the phone extra to +62 form, builds the Firebase
 * callbacks, starts a 60-second countdown that keeps the resend link disabled, and requests the
 * SMS. The callbacks store the verification id and resend token. Either the submit button or
 * Firebase's own instant verification turns a credential into a Firebase sign-in. A successful
 * sign-in converts the number back to local leading-zero form and calls getAccount, which either
 * opens registration or saves a login session, starts FCM registration and opens the main screen.
 */
package com.dev.mywallet;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.mywallet.dto.GenericResp;
import com.dev.mywallet.proses.ApiOkhttp;
import com.dev.mywallet.service.FcmRegistrationIntentService;
import com.dev.mywallet.sessionmanagement.SessionManager;
import com.dev.mywallet.untils.CountDownTime;
import com.dev.mywallet.untils.EndPoints;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifikasiActivity extends AppCompatActivity {
    private EditText inputKode;
    private Button btnVerif;
    private String phone;
    private String sPhone;
    private String email;
    private String fullname;
    /**
     * Per-screen 60-second timer started in onCreate; its ticks write the remaining seconds onto
     * the resend link and its finish re-enables the link.
     */
    CountDownTimer countDownTimer;


    /**
     * Set by onCodeSent; the submit button refuses to verify while this is still null, because a
     * credential needs both this id and the typed code.
     */
    private String mVerificationId;
    /**
     * Token received in onCodeSent and handed back on resend so Firebase force-resends the code to
     * the same number; null until the first code has been sent.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    /**
     * Built once in onCreate before startPhoneNumberVerification runs, so the first request
     * already has its callbacks; the initial send and every resend share it.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;

    private FirebaseAuth mAuth;
    /**
     * Set true after the first verifyPhoneNumber call and back to false when verification fails.
     */
    private boolean mVerificationInProgress = false;
    SessionManager session;
    public TextView btnkirimUlang;

    /**
     * Two-digit seconds string produced by MyCountDownTimer.onTick and shown by updateTextView.
     */
    private String mCurrentTime;
    /**
     * Static, so one countdown object is shared by every instance of this activity; the resend
     * link starts it again each time a code is resent.
     */
    private static CountDownTime sCountDownTime = new CountDownTime(60000l,1000);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifikasi);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        session = new SessionManager(getApplicationContext());
        mAuth = FirebaseAuth.getInstance();


        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            // Firebase calls this when it can verify without the user typing a code (instant
            // verification or SMS auto-retrieval); the credential then takes the same sign-in path
            // as a typed code.
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                System.out.println("onVerificationCompleted");
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // This callback is invoked in an invalid request for verification is made,
                // for instance if the the phone number format is not valid.
                Log.w("", "onVerificationFailed", e);
                System.out.println("phone number.:"+e.getMessage());
                // Exception types other than the two checked below fall through both branches and
                // are only logged.
                mVerificationInProgress = false;

                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    System.out.println("Invalid phone number.:");
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                    Snackbar.make(findViewById(android.R.id.content), "Quota exceeded.",
                            Snackbar.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {
                // The SMS verification code has been sent to the provided phone number, we
                // now need to ask the user to enter the code and then construct a credential
                // by combining the code with a verification ID.
                System.out.println("masuk verif Id:"+verificationId);
                System.out.println("masuk verificationId:"+token);


                // Save verification ID and resending token so we can use them later
                mVerificationId = verificationId;
                mResendToken = token;
            }
        };


        // Without extras only email is set; phone and the normalised sPhone stay null.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            email = null;
        } else {
            email = extras.getString("email");
            phone = extras.getString("phone");
            fullname = extras.getString("name");

            // Normalise the number to the +62 international format
            if(phone.startsWith("62")){
                sPhone = "+" + phone;
            }

            else if(phone.startsWith("+62")){
                sPhone =  phone;
            }

            else {
                sPhone = "+62" + phone.substring(1);
            }
        }


        inputKode = (EditText) findViewById(R.id.input_Kode);
        btnVerif = (Button) findViewById(R.id.submit);
        btnkirimUlang = (TextView) findViewById(R.id.kirimUlang);
        // The underline flag makes the plain TextView look like a link.
        btnkirimUlang.setPaintFlags(btnkirimUlang.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // 60000 ms in total, with a tick every 1000 ms.
        countDownTimer =  new MyCountDownTimer(60000,1000l);
        countDownTimer.start();

        // Disabled from the start so no code can be resent until MyCountDownTimer.onFinish enables
        // it.
        btnkirimUlang.setEnabled(false);

        btnVerif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String kode = inputKode.getText().toString();

                // Both checks must pass: an empty code cannot form a credential, and without
                // mVerificationId no code has been reported as sent.
                if(TextUtils.isEmpty(kode)){
                    Toast.makeText(getApplicationContext(), "Enter kode verifikasi !", Toast.LENGTH_SHORT).show();
                }
                else if (mVerificationId == null) {
                    Toast.makeText(getApplicationContext(), "Kode verifikasi belum terkirim !", Toast.LENGTH_SHORT).show();
                }
                else {
                    verifyPhoneNumberWithCode(mVerificationId, kode);
                }
            }
        });

        btnkirimUlang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The link is disabled first so repeated taps cannot request several codes; then
                // the shared static countdown starts and the resend reuses the stored token.
                btnkirimUlang.setEnabled(false);
                sCountDownTime.start(VerifikasiActivity.this);
                resendVerificationCode(sPhone, mResendToken);
                Toast.makeText(VerifikasiActivity.this, "Send", Toast.LENGTH_SHORT).show();


            }
        });

        // Runs last, after mCallbacks and sPhone are ready, so the SMS is requested for the
        // normalised number.
        startPhoneNumberVerification(sPhone);
    }

    /**
     * Called from each timer tick to replace the link label with the remaining seconds.
     */
    private void updateTextView(){
        btnkirimUlang.setText(mCurrentTime);
    }

    /**
     * Counts from 60 down to 1 on a new thread, sleeping one second before each label change; an
     * interruption is printed and the loop moves on to the next value.
     */
    private void UpdateCountdownTask(){
        Thread t = new Thread(){
            @Override
            public void run() {
                for (int i = 60;i>0;i--){
                    try {
                        Thread.sleep(1000);
                        final String sisawaktu = String.valueOf(i);
                        btnkirimUlang.setText("Kirim Ulang ("+sisawaktu+")");
                    }catch (InterruptedException e){
                        e.printStackTrace();
                    }
                }
            }
        };
        t.start();
    }



    /**
     * Posts email, activation code, phone and name as one JSON object to the verification endpoint
     * and parses the reply into GenericResp. execute passes the arguments in this order, so
     * strings[0] to strings[3] line up with the four keys.
     */
    private void verifikasi(final String email, final String kodeAktivasi, final String noHp, final String nama){
        new AsyncTask<String,Void, GenericResp>(){
            String pesanError;
            ProgressDialog progressDialog = null;
            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(VerifikasiActivity.this, "Verifikasi",
                        "mengecek kode verifikasi", true);
            }

            @Override
            protected GenericResp doInBackground(String... strings) {
                // Any network or parsing exception becomes a null result, with its message kept in
                // pesanError for onPostExecute.
                try {
                    ApiOkhttp json = new ApiOkhttp();
                    JSONObject emailVerifikasi = new JSONObject();
                    try {
                        emailVerifikasi.put("email", strings[0]);
                        emailVerifikasi.put("kodeaktivasi", strings[1]);
                        emailVerifikasi.put("phone", strings[2]);
                        emailVerifikasi.put("name", strings[3]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String sResponse = json.POST("", EndPoints.url("https://203.0.113.10:82/appservicepayment/api/verifikasi"), emailVerifikasi.toString());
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
                // A null result shows the saved exception message as a toast.
                if (genericResp==null){
                    Toast.makeText(VerifikasiActivity.this, pesanError, Toast.LENGTH_SHORT).show();
                }
                else {
                    if (genericResp.isSuccess()){
                        System.out.println("isSuccess:"+genericResp.getData());
                        String kodeag = genericResp.getData().get("kodeagen").toString();
                        String username = genericResp.getData().get("username").toString();

                        // The login session uses the server's fullname, email, username and agent
                        // code, not the values that were sent.
                        session.createLoginSession(genericResp.getData().get("fullname").toString(),genericResp.getData().get("email").toString(), username, kodeag);

                        Intent i = new Intent(VerifikasiActivity.this,MainActivity.class);
                        i.putExtra("nama",genericResp.getData().get("fullname").toString());
                        i.putExtra("email", genericResp.getData().get("email").toString());
                        startActivity(i);

                    }
                    else {
                        // On failure the message comes from the "error" entry of the response
                        // data.
                        Toast.makeText(VerifikasiActivity.this, genericResp.getData().get("error").toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute(email, kodeAktivasi, noHp, nama);
    }

    /**
     * Looks up the account for a local-format phone number. Only strings[0], the phone, goes into
     * the request body, under the key "KodeAgen"; the phone is also passed as the first POST
     * argument.
     */
    private void getAccount(final String phone, final String pin){
        new AsyncTask<String, Void, String>() {
            String pesanError;
            ProgressDialog progressDialog = null;
            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(VerifikasiActivity.this, "Loading", "request to server..", true);
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    ApiOkhttp json = new ApiOkhttp();
                    JSONObject emailVerifikasi = new JSONObject();
                    try {
                        emailVerifikasi.put("KodeAgen", strings[0]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String sResponse = json.POST(phone, EndPoints.url("https://203.0.113.10:82/appservicepayment/request/getAccount"), emailVerifikasi.toString());
                    System.out.println("response:"+sResponse.trim());
                    return sResponse.trim();
                }
                catch (Exception e){
                    pesanError = e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String strings) {
                progressDialog.dismiss();
                // A failed request returns without any message and leaves this screen open.
                if (strings == null){
                    return;
                }

                try {
                    // The reply must contain a "data" object; if it is missing, getJSONObject
                    // throws and the catch below only prints the error.
                    JSONObject jResult = new JSONObject(strings);
                    JSONObject dataObject = jResult.getJSONObject("data");
                    System.out.println("Respon Sukses:"+dataObject);
                    int iData= dataObject.length();
                    System.out.println("Respon iData:"+iData);

                    // An empty account means the number is not registered yet
                    if (iData==0){
                        // Records log type "1" and hands the verified phone to RegisterActivity so
                        // registration starts from that number.
                        session.createTypeLog("1");
                        Intent i = new Intent(VerifikasiActivity.this, RegisterActivity.class);
                        i.putExtra("phone",phone);
                        startActivity(i);
                    }
                    else {
                        // Each field is read with getString, which throws if its key is missing;
                        // the catch then only prints the error, and finish() is skipped, leaving
                        // this screen open.
                        String hp = dataObject.getString("phone");
                        String alamat = dataObject.getString("alamat");
                        String nama = dataObject.getString("nama");
                        String email = dataObject.getString("messenger");
                        String kodeagen = dataObject.getString("kodeagen");
                        String bonus = dataObject.getString("bonus");
                        String terdafar = dataObject.getString("terdaftar");
                        String dep = dataObject.getString("deposit");

                        // The session takes the account's name, its "messenger" value as the
                        // email, the verified phone and the agent code.
                        session.createLoginSession(nama, email, phone,kodeagen);

                        // FcmRegistrationIntentService is started with the phone and agent code
                        // before MainActivity opens.
                        Intent intent = new Intent(VerifikasiActivity.this, FcmRegistrationIntentService.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("kodeagen", kodeagen);
                        startService(intent);

                        Intent i = new Intent(VerifikasiActivity.this, MainActivity.class);
                        // MainActivity gets the name from this activity's launch extras and the
                        // agent code under the "email" key.
                        i.putExtra("nama",fullname);
                        i.putExtra("email", kodeagen);
                        startActivity(i);
                    }
                    // Both branches reach this finish, so Back does not return to code entry.
                    finish();
                    System.out.println("phone=="+phone);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }.execute(phone, pin);
    }

    /**
     * Requests an SMS code with a 60-second timeout; passing this activity binds the callbacks to
     * its lifecycle, and every outcome arrives through mCallbacks.
     */
    private void startPhoneNumberVerification(String phoneNumber) {
        System.out.println("startPhoneNumberVerification:"+phoneNumber);

        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                 phoneNumber,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                 this,               // Activity (for callback binding)
                 mCallbacks);        // OnVerificationStateChangedCallbacks
        mVerificationInProgress = true;

    }

    /**
     * Makes the same request as startPhoneNumberVerification but adds the token saved in
     * onCodeSent, which makes Firebase send a new code to the same number.
     */
    private void resendVerificationCode(String phoneNumber,
                                        PhoneAuthProvider.ForceResendingToken token) {

        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,        // Phone number to verify
               60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                 this,               // Activity (for callback binding)
                mCallbacks,         // OnVerificationStateChangedCallbacks
                token);             // ForceResendingToken from callbacks
    }


    /**
     * Combines the stored verification id with the typed code; a wrong code only shows up when the
     * sign-in below fails.
     */
    private void verifyPhoneNumberWithCode(String verificationId, String code) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithPhoneAuthCredential(credential);

    }

    /**
     * Signs in to Firebase with either a typed-code or an auto-retrieved credential; the
     * completion listener is bound to this activity.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {

        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, load the account for the signed-in phone number
                            System.out.println("Login Sukses");
                            FirebaseUser user = task.getResult().getUser();
                            System.out.println("Login Sukses:"+user.getPhoneNumber());
                            // Turns the Firebase number back into local form, for example
                            // "+628123..." becomes "08123...", which is the form getAccount sends
                            // to the server.
                            String phoneFix = user.getPhoneNumber().replace("+62","0");
                            getAccount(phoneFix,"1234");
                        } else {
                            // Sign in failed
                            System.out.println("Login gagal");
                            // Only an invalid-code failure is shown to the user; any other failure
                            // is only printed.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                // The verification code entered was invalid
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VerifikasiActivity.this);
                                alertDialogBuilder.setTitle("Error");
                                alertDialogBuilder.setMessage("Invalid code.");
                                alertDialogBuilder.setCancelable(true);
                                alertDialogBuilder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        // Clears the rejected code so the user can type a new one.
                                        inputKode.setText("");
                                    }
                                });
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }
                        }
                    }
                });
     }

    /**
     * Drives the resend-link countdown for this activity instance.
     */
    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval){
            super(millisInFuture,countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            System.out.println("System.out :::"+millisUntilFinished);
            // Seconds left within the current minute, padded to two digits: 45000 ms gives 45 - 0
            // = "45", while 60000 ms would give 60 - 60 = "00".
            mCurrentTime = String.format("%02d"
                    , TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
            );


            updateTextView();
        }

        @Override
        public void onFinish() {
            // Once the 60 seconds are up, resend becomes available again and the label loses its
            // number.
            btnkirimUlang.setEnabled(true);
            btnkirimUlang.setText("Kirim Ulang");
        }

    }

}
