/*
 * Lets the user change the transaction PIN by entering the old PIN once and the new one twice. The
 * button handler checks the fields locally, and only then calls resetPin, which posts the agent
 * code, the old PIN and the new PIN from a background task. A successful reply stores the returned
 * pin value in the session preferences and closes the screen. Any other outcome shows a toast and
 * leaves the form open for another try.
 */
package com.dev.mywallet;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dev.mywallet.dto.GenericResp;
import com.dev.mywallet.proses.ApiOkhttp;
import com.dev.mywallet.sessionmanagement.SessionManager;
import com.dev.mywallet.untils.EndPoints;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePinActivity extends AppCompatActivity {

    private EditText inputPass1;
    private EditText inputPassLama;
    private EditText inputPass2;
    private Button btnReset;
    private SessionManager session;
    private ProgressBar progressBar;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pin);

        session = new SessionManager(getApplicationContext());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Ubah Pin");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The phone extra is optional; with no extras at all, phone stays null.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            phone = null;
        } else {
            phone =  extras.getString("phone");
        }

        inputPassLama = (EditText) findViewById(R.id.passLama);
        inputPass1 = (EditText) findViewById(R.id.pass1);
        inputPass2 = (EditText) findViewById(R.id.pass2);
        btnReset = (Button) findViewById(R.id.btn_reset_password);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three fields are trimmed, so input made only of spaces counts as empty.
                String password1 = inputPass1.getText().toString().trim();
                String password2 = inputPass2.getText().toString().trim();
                String passwordLama = inputPassLama.getText().toString().trim();
                // Checks run in order and return at the first failure: old PIN, new PIN, retyped
                // PIN, then equality. For example, a new PIN "1111" retyped as "1112" shows the
                // mismatch toast and nothing is sent.
                if (TextUtils.isEmpty(passwordLama)) {
                    Toast.makeText(getApplication(), "Masukkan PIN Lama.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(password1)) {
                    Toast.makeText(getApplication(), "Masukkan PIN baru.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(password2)) {
                    Toast.makeText(getApplication(), "Ketik ulang PIN anda.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!password1.equals(password2)) {
                    Toast.makeText(getApplication(), "Reenter PIN tidak sesuai silahkan cek kembali.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The inline progress bar shown here is hidden again in onPostExecute, alongside
                // the progress dialog that the task opens.
                progressBar.setVisibility(View.VISIBLE);
                // The agent code is read from the kode_agen session preference at click time.
                resetPin(session.getPref("kode_agen"), passwordLama, password1);
            }
        });
    }

    private void resetPin(final String kodeAgen,final String pinLama,final String pinBaru) {
        AsyncTask<String, Void, GenericResp> myTask = new AsyncTask<String, Void, GenericResp>() {
            ProgressDialog progressDialog;
            String pesanError;
            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(UpdatePinActivity.this, "Reset Password","Request reset password", true);
            }

            @Override
            protected GenericResp doInBackground(String... strings) {
                try{
                    ApiOkhttp apiOkhttp = new ApiOkhttp();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("kodeagen", strings[0]);
                        jsonObject.put("pinlama", strings[1]);
                        jsonObject.put("pinbaru", strings[2]);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Unlike the other requests in this package, an empty string is passed as the
                    // first POST argument.
                    String response = ApiOkhttp.POST("",EndPoints.url("https://203.0.113.10:82/appservicepayment/api/updatepin"), jsonObject.toString());
                    // The response carries the PIN, so only its size is logged
                    System.out.println("response length:"+response.trim().length());
                    Log.d("testapps:","response length:"+response.trim().length());
                    return new Gson().fromJson(response, GenericResp.class);
                }catch (Exception e){
                    Log.d("testapps:","Koneksi ke server gagal:"+e.getMessage());
                    pesanError = e.getMessage();

                }

                return null;
            }

            @Override
            protected void onPostExecute(GenericResp resp) {
                // Both progress indicators are cleared before the result is handled.
                progressDialog.dismiss();
                progressBar.setVisibility(View.GONE);
                if (resp == null) {
                    // On failure the exception message is toasted; that message may be null.
                    Toast.makeText(UpdatePinActivity.this, pesanError, Toast.LENGTH_SHORT).show();
                } else if (resp.isSuccess()) {
                    System.out.println("isSuccess");
                    System.out.println("startService:");
                    // On success the data entry "pin" is saved under the session preference "pin",
                    // the data's message is logged, and the activity finishes back to the previous
                    // screen.
                    session.setPref("pin", resp.getData().get("pin").toString());
                    System.out.println("message:" + resp.getData().get("message").toString());
                    finish();
                } else {
                    // A reply with success false shows the data entry "error" and keeps the form
                    // open for another try.
                    Toast.makeText(UpdatePinActivity.this, resp.getData().get("error").toString(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        myTask.execute(kodeAgen, pinLama, pinBaru);
    }
}
