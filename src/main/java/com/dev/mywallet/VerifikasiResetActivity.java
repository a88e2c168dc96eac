/*
 * Runs the code-verification step of a password reset. onCreate reads the contact extras and
 * starts a 60-second countdown that keeps the resend link disabled until the countdown ends. The
 * submit button passes the typed code and phone to verifikasi. verifikasi posts them from a
 * background AsyncTask and, on success, opens ResetPassword2Activity with the phone and email that
 * the server returned.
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
import android.util.Log;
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
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifikasiResetActivity extends AppCompatActivity {


    private EditText inputKode;
    private Button btnLogin;
    private String email,phone,fullname;
    CountDownTimer countDownTimer;
    public TextView btnkirimUlang;
    private String mCurrentTime;
    /**
     * Length of the resend lockout: 60000 ms ticking every 1000 ms, so the link counts down
     * through roughly 59 seconds before onFinish re-enables it.
     */
    private static final long START_TIME_IN_MILLIS = 60000;
    private static CountDownTime sCountDownTime = new CountDownTime(START_TIME_IN_MILLIS,1000);
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifikasi);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // Session manager
        session = new SessionManager(getApplicationContext());

        // get the message from the intent
        Bundle extras = getIntent().getExtras();
        // With no extras, phone also stays null, and that null is what a later submit sends as the
        // phone.
        if(extras == null) {
            this.email= null;
        } else {
            this.email= extras.getString("email");
            this.phone= extras.getString("phone");
            this.fullname= extras.getString("name");
        }

        inputKode = (EditText) findViewById(R.id.input_Kode);
        btnLogin = (Button) findViewById(R.id.submit);
        btnkirimUlang = (TextView) findViewById(R.id.kirimUlang);
        // Underlining makes the plain TextView read as a tappable link.
        btnkirimUlang.setPaintFlags(btnkirimUlang.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The timer starts here and the link is disabled right after, so it only becomes tappable
        // once MyCountDownTimer.onFinish runs.
        countDownTimer = new MyCountDownTimer(START_TIME_IN_MILLIS, 1000);
        countDownTimer.start();

        btnkirimUlang.setEnabled(false);


        // Login button Click Event
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // An empty code only shows a toast; any non-empty text is sent together with the
                // phone taken from the intent.
                String kodeVerifikasi = inputKode.getText().toString();
                // Check for empty data in the form
                if (!TextUtils.isEmpty(kodeVerifikasi)) {

                    // Logs a fixed label only, not the entered code.
                    Log.d("testapps:","kodeVerifikasi:");

                    verifikasi(kodeVerifikasi,phone);

                } else {
                    // Prompt user to enter credentials

                    Toast.makeText(getApplicationContext(),
                            "Enter kode verifikasi !", Toast.LENGTH_SHORT)
                            .show();
                }

            }
        });


        btnkirimUlang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disabling stops repeated taps; the only code that enables the link again is
                // MyCountDownTimer.onFinish.
                btnkirimUlang.setEnabled(false);

                Toast.makeText(VerifikasiResetActivity.this, "Send", Toast.LENGTH_SHORT).show();

            }
        });

    }


    /**
     * Replaces the resend link's label with the latest countdown text, so the link shows the
     * seconds left instead of its caption.
     */
    private void updateTextView() {
        btnkirimUlang.setText(mCurrentTime);
    }

    /**
     * Declared as an inner class so its callbacks can reach btnkirimUlang and mCurrentTime.
     * CountDownTimer delivers them on the thread that created it, here the main thread, so
     * touching views is allowed.
     */
    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            System.out.println("System.out :::" + millisUntilFinished);
            // Keeps only the seconds within the current minute, zero-padded: 45300 ms gives
            // toSeconds 45 minus 0 minutes × 60, shown as "45"; 5200 ms shows "05".
            mCurrentTime = String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
            updateTextView();
        }

        @Override
        public void onFinish() {
            // The end of the countdown restores the link's caption and makes it clickable again.
            btnkirimUlang.setEnabled(true);
            btnkirimUlang.setText("Kirim Ulang");
        }
    }


    /**
     * The code and contact are handed to the task through execute, arriving as strings[0] and
     * strings[1].
     */
    private void verifikasi(final String kode, final  String kontak) {


        new AsyncTask<String, Void, GenericResp>() {
            private ProgressDialog progressDialog;
            private String pesanError;

            @Override
            protected void onPreExecute() {
                // The last argument makes the dialog indeterminate. It stays up until
                // onPostExecute dismisses it, whatever the outcome.
                progressDialog = ProgressDialog.show(VerifikasiResetActivity.this, "Verifikasi", "mengecek kode verifikasi", true);
            }

            @Override
            protected GenericResp doInBackground(String... strings) {
                try {
                    ApiOkhttp api = new ApiOkhttp();
                    // Only the activation code and phone carry values; email and name are sent as
                    // empty strings.
                    JSONObject reqEntity = new JSONObject();
                    try {
                        reqEntity.put("email", "");
                        reqEntity.put("kodeaktivasi", strings[0]);
                        reqEntity.put("phone", strings[1]);
                        reqEntity.put("name", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Any exception from here through parsing, including a null response hitting
                    // trim, is caught below, and its message becomes the toast text.
                    String response = ApiOkhttp.POST("", EndPoints.url("https://203.0.113.10:82/appservicepayment/api/verifikasiupdatepass"), reqEntity.toString());

                    Log.d("testapps:","response:"+ response);
                    System.out.println("response:" + response.trim());
                    // Gson maps the JSON reply onto GenericResp. A reply that does not parse
                    // throws and falls into the catch.
                    return new Gson().fromJson(response, GenericResp.class);
                } catch (Exception ex) {
                    pesanError = ex.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(GenericResp resp) {
                // Runs on the main thread, so the dialog and toasts can be handled directly.
                progressDialog.dismiss();
                if (resp == null) {
                    Toast.makeText(VerifikasiResetActivity.this, pesanError, Toast.LENGTH_SHORT).show();
                } else {
                    // Success forwards the phone and email from the response data to the next
                    // screen. A failure shows the data's "error" entry instead.
                    if (resp.isSuccess()) {
                        System.out.println("isSuccess:"+ resp.getData());
                        Intent i = new Intent(VerifikasiResetActivity.this, ResetPassword2Activity.class);
                        i.putExtra("phone", resp.getData().get("phone").toString());
                        i.putExtra("email",resp.getData().get("email").toString());
                        startActivity(i);
                    } else {
                        Toast.makeText(VerifikasiResetActivity.this, resp.getData().get("error").toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute(new String[]{kode, kontak});
    }
}
