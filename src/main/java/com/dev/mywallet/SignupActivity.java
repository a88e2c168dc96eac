/*
 * Registers a new user in two steps. First the form is checked and a Firebase email and password
 * account is created; only if that succeeds are the same details posted to the backend on an
 * AsyncTask. A successful backend reply starts the FCM registration service with the phone and
 * agent code returned by the server, then opens the login screen. A failed reply or an exception
 * deletes the Firebase account just made and shows the error. The referral field is filled from
 * referrer data kept by MyApplication, at creation and again whenever an "ACTION_UPDATE_DATA"
 * local broadcast arrives while the screen is resumed.
 */
package com.dev.mywallet;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dev.mywallet.dto.GenericResp;
import com.dev.mywallet.proses.ApiOkhttp;
import com.dev.mywallet.service.FcmRegistrationIntentService;
import com.dev.mywallet.sessionmanagement.SessionManager;
import com.dev.mywallet.untils_notif.createMessageDialog;
import com.dev.mywallet.untils.EndPoints;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity {

    private EditText inputEmail, inputPassword, inputName,inputRefCode,inputPhone,inputRePassword;
    private createMessageDialog messageDialog;
    private FirebaseAuth mAuth;
    private ProgressDialog progressDialog;
    private Button btnSignIn, btnSignUp;
    private SessionManager session;
    private OkHttpClient client;
    private String response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        // Lifts the StrictMode thread policy on every SDK above 9, so disk and network calls made
        // on the main thread are not flagged.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        client = new OkHttpClient();
        messageDialog = new createMessageDialog(this);
        mAuth = FirebaseAuth.getInstance();

        session = new SessionManager(getApplicationContext());

        inputName = (EditText) findViewById(R.id.nama);
        inputPhone = (EditText) findViewById(R.id.phone);
        btnSignIn = (Button) findViewById(R.id.sign_in_button);
        btnSignUp = (Button) findViewById(R.id.sign_up_button);
        inputEmail = (EditText) findViewById(R.id.email);
        inputRefCode = (EditText) findViewById(R.id.refcode);
        inputPassword = (EditText) findViewById(R.id.password);
        inputRePassword = (EditText) findViewById(R.id.rePassword);

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing here removes the sign-up form from the back stack once the login
                // screen is opened.
                Intent i = new Intent(SignupActivity.this, LoginNewActivity.class);
                startActivity(i);
                finish();
            }
        });

        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every field is trimmed first, so a value of only spaces counts as empty. The
                // password is also checked without its outer spaces: "  abc12 " becomes "abc12",
                // five characters, and fails the six-character rule.
                final String email = inputEmail.getText().toString().trim();
                final String password = inputPassword.getText().toString().trim();
                final String nama = inputName.getText().toString().trim();
                final String phone = inputPhone.getText().toString().trim();
                String repassword = inputRePassword.getText().toString().trim();
                final String refcode = inputRefCode.getText().toString().trim();
                // Checks run in this order and stop at the first failure, which is reported in a
                // dialog.
                if (TextUtils.isEmpty(email)) {
                    messageDialog.createErrorDialog("Masukkan alamat email!").show();
                    return;
                }

                if (!isValidEmail(email)) {
                    messageDialog.createErrorDialog("alamat email salah!").show();
                    return;
                }

                if (TextUtils.isEmpty(nama)) {
                    messageDialog.createErrorDialog("Masukkan Nama!").show();
                    return;
                }

                if (TextUtils.isEmpty(phone)) {
                    messageDialog.createErrorDialog("Masukkan Nama!").show();
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    messageDialog.createErrorDialog("Masukkan password!").show();
                    return;
                }
                if (password.length() < 6) {
                    messageDialog.createErrorDialog("Password terlalu pendek, Masukkan minimal 6 karakter!").show();
                    return;
                }

                if (TextUtils.isEmpty(repassword)) {
                    messageDialog.createErrorDialog("Ulangi password!").show();
                    return;
                }

                // Compares the two trimmed values exactly, so a difference in case counts as a
                // mismatch.
                if (!password.equals(repassword)) {
                    messageDialog.createErrorDialog("Password yang anda input tidak sama, silahkan cek kembali!").show();
                    return;
                }

                //create user
                progressDialog = ProgressDialog.show(SignupActivity.this, "Loading", "please wait..",true);
                // The progress dialog shown above stays open until this failure branch or
                // register's onPostExecute dismisses it. The backend is contacted only after
                // Firebase has accepted the account.
                mAuth.createUserWithEmailAndPassword(email, password)
                        .addOnCompleteListener(SignupActivity.this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {

                                if (task.isSuccessful()) {
                                    register(email,nama,phone,password,refcode);
                                } else {
                                    // jika terjadi error
                                    progressDialog.dismiss();
                                    // The Firebase exception message is shown to the user as is.
                                    String lErrorMsg = task.getException().getMessage();
                                    System.out.println("Authentication failed."+task.getException());
                                    System.out.println("createUserWithEmail:onComplete:" + task.isSuccessful());
                                    messageDialog.createErrorDialog(lErrorMsg).show();
                                }
                            }
                        });
            }
        });

        updateData();
    }

    /**
     * Validating email
     */
    private static final boolean isValidEmail(CharSequence target) {
        // Null is rejected before the platform email pattern is matched against the whole text.
        if (target == null) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Posts the registration to the backend off the main thread. The arguments pass through
     * execute in a fixed order and are read back as strings[0] to strings[4], so the order in both
     * places must match.
     */
    private void register(final String email, final String username, final String phone, final String password, final String referral){

        final AsyncTask<String, Void, GenericResp> registerTask = new AsyncTask<String, Void, GenericResp>() {
            String pesanError;
            @Override
            protected void onPreExecute() {
            }
            @Override
            protected GenericResp doInBackground(String... strings) {
                String response = "";
                JSONObject dataJson = new JSONObject();
                try {
                    final ApiOkhttp api = new ApiOkhttp();
                    try {
                        dataJson.put("email", strings[0]);
                        dataJson.put("name", strings[1]);
                        dataJson.put("handphone", strings[2]);
                        dataJson.put("password", strings[3]);
                        dataJson.put("referral", strings[4]);
                    } catch (JSONException e) {
                        // handle exception
                        e.printStackTrace();
                    }
                    // Any exception from the request or from Gson is caught below: its message is
                    // kept in pesanError and null is returned. onPostExecute treats null as a
                    // failure.
                    response = api.POST("", EndPoints.url("https://203.0.113.10:82/appservicepayment/api/registernew"), dataJson.toString());
                    System.out.println("masuk response:" + response.trim());
                    return new Gson().fromJson(response, GenericResp.class);
                } catch (Exception e) {
                    pesanError = e.getMessage();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GenericResp resp) {
                // Dismissed first so the dialog closes on every outcome.
                progressDialog.dismiss();
                if(resp ==null) {
                    // no backend record: drop the sign-in account too, so the same e-mail can sign up again
                    mAuth.getCurrentUser().delete();
                    // Shows the message saved from the exception in doInBackground.
                    Toast.makeText(SignupActivity.this, pesanError, Toast.LENGTH_SHORT).show();
                }else {
                    if (resp.isSuccess()) {

                        System.out.println("isSuccess:" + resp.getData());
                        // A successful reply is expected to carry phone, kodeagen and message in
                        // its data map. The phone and kodeagen used below come from the server,
                        // not from the form.
                        String d_phone = resp.getData().get("phone").toString();
                        String d_kodeagen = resp.getData().get("kodeagen").toString();
                        Intent intent = new Intent(SignupActivity.this, FcmRegistrationIntentService.class);
                        intent.putExtra("username", username);
                        intent.putExtra("phone", d_phone);
                        intent.putExtra("kodeagen", d_kodeagen);
                        // The service gets the name as typed plus the server's phone and agent
                        // code.
                        startService(intent);
                        System.out.println("startService:");
                        String message = resp.getData().get("message").toString();
                        System.out.println("masuk message:" + message);
                        Intent i = new Intent(SignupActivity.this, LoginNewActivity.class);


                        startActivity(i);
                        // Finishing stops the user from going back to the filled form after
                        // sign-up.
                        finish();
                    } else {
                        // A refusal from the server also removes the Firebase account, and the
                        // server's own "error" text is shown.
                        mAuth.getCurrentUser().delete();
                        Toast.makeText(SignupActivity.this, resp.getData().get("error").toString(), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        };


        // This order matches the strings indices read in doInBackground: email, name, phone,
        // password, referral.
        registerTask.execute(email, username, phone, password, referral);
    }

    /**
     * Fills the referral field from the raw referrer data when MyApplication reports it as
     * detected, and clears the field otherwise. Runs once in onCreate and again on each update
     * broadcast.
     */
    private void updateData(){

        boolean isDetected = MyApplication.isReferrerDetected(getApplicationContext());
        String rawRefrefferalData = MyApplication.getReferrerDataRaw(getApplicationContext());

        rawRefrefferalData = (isDetected) ? rawRefrefferalData : "";

        inputRefCode.setText(rawRefrefferalData);

    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with the registration in onResume, so the receiver is active
        // only while the screen is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateReceiver,
                new IntentFilter("ACTION_UPDATE_DATA"));
        super.onResume();
    }

    /**
     * Refreshes the referral field whenever referrer data is reported as updated.
     */
    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateData();
        }
    };

}
