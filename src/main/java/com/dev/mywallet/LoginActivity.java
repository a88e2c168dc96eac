/*
 * Collects a phone number for sign-in and hands it to VerifikasiActivity. The only check is that
 * the field is not empty. A second button switches to the password-based LoginNewActivity. Both
 * paths finish this activity, so back does not return here. The Firebase phone-auth callbacks
 * built in onCreate only log events, and show a snackbar when the SMS quota is exceeded.
 */
package com.dev.mywallet;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dev.mywallet.sessionmanagement.SessionManager;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "PhoneAuthActivity";

    private EditText inputPhone;
    private Button btnLogin;
    private Button btnPassLogin;
    private ProgressBar progressBar;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    SessionManager session;

    private String tag = "LoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Installs a thread policy that permits all operations, so disk or network work on this
        // thread is not flagged by StrictMode.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        session = new SessionManager(getApplicationContext());

        // Each callback only reports state. A completed verification and a sent code are logged,
        // and no sign-in happens inside them.
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                Log.d(TAG, "onVerificationCompleted:" + credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                Log.w(TAG, "onVerificationFailed", e);

                // Only the too-many-requests failure gives the user feedback. Invalid-credential
                // and other failures are only logged above.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                    Snackbar.make(findViewById(android.R.id.content), "Quota exceeded.",
                            Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {
                // The SMS verification code has been sent to the provided phone number.
                Log.d(TAG, "onCodeSent:" + verificationId);
            }
        };

        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);

       setSupportActionBar(toolbar);

        inputPhone = (EditText)findViewById(R.id.phone);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        btnLogin = (Button)findViewById(R.id.btn_login);
        btnPassLogin = (Button)findViewById(R.id.sign_in);

        // An empty field shows a toast and stops. Any non-empty text is passed on unchanged, with
        // no trimming or format check.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               String phone = inputPhone.getText().toString();
                //Validating inputs
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(getApplicationContext(), "Enter Phone Number!", Toast.LENGTH_SHORT).show();
                    return;
                }
                login(phone);
            }
        });

        // Calling finish after starting LoginNewActivity removes this screen from the back stack.
        btnPassLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switch to password login
                Intent intent = new Intent(LoginActivity.this, LoginNewActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Passes the phone plus empty message, email and name extras to VerifikasiActivity. It then
     * finishes, so back from verification does not reopen this screen.
     */
    private void login(String phone) {
        Intent intentVfy = new Intent(LoginActivity.this,VerifikasiActivity.class);

        intentVfy.putExtra("message", "");
        intentVfy.putExtra("email", "");
        intentVfy.putExtra("phone",phone);
        intentVfy.putExtra("name","");

        startActivity(intentVfy);
        finish();
    }
}
