/*
 * Second step of a password reset: it takes the phone from the "phone" extra and checks that the
 * two typed passwords are non-empty and equal. It then posts the phone and the new password as
 * JSON through ApiOkhttp in a background AsyncTask. The reply is parsed with Gson into
 * GenericResp. On success LoginActivity opens with the server's message; otherwise a toast shows
 * the server's error or the exception message. The progress bar and a progress dialog both stay up
 * until onPostExecute.
 */
package com.dev.mywallet;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dev.mywallet.dto.GenericResp;
import com.dev.mywallet.proses.ApiOkhttp;
import com.dev.mywallet.untils.EndPoints;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassword2Activity extends AppCompatActivity {

    private EditText inputPass1, inputPass2;
    /**
     * Null when the activity is started without extras.
     */
    private String phone;
    private Button btnReset, btnBack;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password2);

        Bundle extras = getIntent().getExtras();
        if(extras == null) {
            phone= null;
        } else {
            phone= extras.getString("phone");
        }

        inputPass1 = (EditText) findViewById(R.id.pass1);
        inputPass2 = (EditText) findViewById(R.id.pass2);
        btnReset = (Button) findViewById(R.id.btn_reset_password);
        btnBack = (Button) findViewById(R.id.btn_back);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both entries are trimmed, so outer spaces are not part of the password and an
                // entry of only spaces counts as empty.
                String password1 = inputPass1.getText().toString().trim();
                String password2 = inputPass2.getText().toString().trim();

                if (TextUtils.isEmpty(password1)) {
                    Toast.makeText(getApplication(), "Masukkan Password baru.", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(password2)) {
                    Toast.makeText(getApplication(), "Ketik ulang password anda.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Compared after trimming, so "abc" and "abc " match.
                if(!password1.equals(password2)){
                    Toast.makeText(getApplication(), "Reenter Password tidak sesuai silahkan cek kembali.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // onPostExecute hides the bar again whatever the outcome.
                progressBar.setVisibility(View.VISIBLE);

                resetPassword(phone,password1);
            }
        });
    }

    private void resetPassword(String phone,String pass){
        // onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker;
        // params[0] is the phone and params[1] the password, in the order given to execute.
        new AsyncTask<String, Void,GenericResp>(){

            GenericResp genericResp;
            ProgressDialog progressDialog;
            // Set only in the catch and shown by onPostExecute when the result is null.
            String pesanError;
            @Override
            protected void onPreExecute(){
                progressDialog = ProgressDialog.show(ResetPassword2Activity.this,
                        "Reset Password","Request reset password", true);
            }
            @Override
            protected GenericResp doInBackground(String... params) {
                try{

                    ApiOkhttp apiOkhttp = new ApiOkhttp();

                    JSONObject jObject = new JSONObject();
                    try {
                        // The payload has three keys: name is always "", phone and newpass carry
                        // the inputs.
                        jObject.put("name", "");
                        jObject.put("phone", params[0]);
                        jObject.put("newpass", params[1]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Any exception from the request, the logging or the parsing lands in the
                    // catch below, which turns it into a null result.
                    String response = apiOkhttp.POST("", EndPoints.url("https://203.0.113.10:82/appservicepayment/api/updatepass"), jObject.toString());
                    System.out.println("response:"+response.trim());
                    Log.d("testapps:","response.trim():"+response.trim());

                    genericResp = new Gson().fromJson(response,GenericResp.class);
                }catch (Exception e){
                    Log.d("testapps:","Koneksi ke server gagal:"+e.getMessage());
                    pesanError = e.getMessage();
                    genericResp = null;
                }
                return genericResp;
            }

            @Override
            protected void onPostExecute(GenericResp resp) {
                progressDialog.dismiss();

                progressBar.setVisibility(View.GONE);

                // A null result means the catch ran, so the toast shows the exception's message.
                if(resp==null){
                    Toast.makeText(ResetPassword2Activity.this,pesanError, Toast.LENGTH_SHORT).show();
                }else{
                    //success
                    if(resp.isSuccess()){
                        // Success reads the "message" entry of data and passes the phone as both
                        // the email and the phone extra.
                        System.out.println("isSuccess:"+resp.getData());

                        System.out.println("startService:");
                        System.out.println("message:"+resp.getData().get("message").toString());
                        Intent i = new Intent(ResetPassword2Activity.this, LoginActivity.class);
                        i.putExtra("message", resp.getData().get("message").toString());
                        i.putExtra("email",phone);
                        i.putExtra("phone",phone);
                        startActivity(i);

                    }else{
                        // A failed reply carries its text under the "error" entry of data.
                        String errorMessage = resp.getData().get("error").toString();

                        Toast.makeText(ResetPassword2Activity.this,errorMessage,Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }.execute(phone, pass);
    }
}
