/*
 * Requests a password reset by email. A non-empty address goes to Firebase Authentication's
 * sendPasswordResetEmail, and the completion listener shows either a success dialog that closes
 * the activity when dismissed or a failure toast. resetPassword holds a phone-based path that
 * posts JSON through ApiOkhttp in an AsyncTask and, on success, opens VerifikasiResetActivity with
 * the server's message.
 */
package com.dev.mywallet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.dev.mywallet.untils_notif.createMessageDialog;
import com.dev.mywallet.untils.EndPoints;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends AppCompatActivity {

    private EditText inputEmail;
    private Button btnReset, btnBack;
    private FirebaseAuth auth;
    private ProgressBar progressBar;
    private createMessageDialog messageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        inputEmail = (EditText) findViewById(R.id.email);
        btnReset = (Button) findViewById(R.id.btn_reset_password);
        btnBack = (Button) findViewById(R.id.btn_back);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        messageDialog = new createMessageDialog(ResetPasswordActivity.this);

        auth = FirebaseAuth.getInstance();

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed first; an empty address shows a toast and sends no request.
                String email = inputEmail.getText().toString().trim();

                if (TextUtils.isEmpty(email)) {
                    Toast.makeText(getApplication(), "Masukkan alamat email yang terdaftar.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Hidden again in the completion callback after either outcome.
                progressBar.setVisibility(View.VISIBLE);

                //FIREBASE
                auth.sendPasswordResetEmail(email)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // The activity finishes only when the success dialog is dismissed,
                                // so the message stays until the user closes it; the failure path
                                // keeps the screen open to try again.
                                if (task.isSuccessful()) {

                                    // The dismiss listener is set before show, so any way of
                                    // closing the dialog ends the activity.
                                    Dialog dialog = messageDialog.createSuccessDialog("Kami telah mengirim instruksi untuk mereset kata sandi Anda, Silahkan cek email!");
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface d) {
                                            finish();
                                        }
                                    });
                                    dialog.show();
                                } else {
                                    Toast.makeText(ResetPasswordActivity.this, "Failed to send reset email!", Toast.LENGTH_SHORT).show();
                                }

                                // Runs after both branches, so the bar never stays visible once
                                // the task completes.
                                progressBar.setVisibility(View.GONE);
                            }
                        });
            }
        });
    }

    /**
     * Blocks the screen with a progress dialog while the request runs. A null result shows the
     * exception message, success opens VerifikasiResetActivity, and a failure shows the "error"
     * entry of data.
     */
    private void resetPassword(String phone){
        new AsyncTask<String, Void,GenericResp>(){

            GenericResp genericResp;
            ProgressDialog progressDialog;
            String pesanError;
            @Override
            protected void onPreExecute(){
                progressDialog = ProgressDialog.show(ResetPasswordActivity.this,
                        "Reset Password","Request reset password", true);
            }
            @Override
            protected GenericResp doInBackground(String... phone) {
                try{

                    ApiOkhttp apiOkhttp = new ApiOkhttp();

                    JSONObject jObject = new JSONObject();
                    try {
                        // Only handphone carries a value; email, name and password are always sent
                        // as "".
                        jObject.put("email", "");
                        jObject.put("name", "");
                        jObject.put("handphone", phone[0]);
                        jObject.put("password", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String response = apiOkhttp.POST("", EndPoints.url("https://203.0.113.10:82/appservicepayment/api/resetpass"), jObject.toString());
                    System.out.println("response:"+response.trim());

                    // Any exception before this point, or from parsing, goes to the catch and
                    // yields a null result.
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

                if(resp==null){
                    Toast.makeText(ResetPasswordActivity.this,pesanError, Toast.LENGTH_SHORT).show();
                }else{
                    //success
                    if(resp.isSuccess()){
                        System.out.println("isSuccess:"+resp.getData());

                        System.out.println("startService:");
                        System.out.println("message:"+resp.getData().get("message").toString());
                        // Here phone is the enclosing method's parameter, so the same number goes
                        // out as both the email and the phone extra.
                        Intent i = new Intent(ResetPasswordActivity.this, VerifikasiResetActivity.class);
                        i.putExtra("message", resp.getData().get("message").toString());
                        i.putExtra("email",phone);
                        i.putExtra("phone",phone);
                        startActivity(i);

                    }else{
                        // A failed reply carries its text under the "error" entry of data.
                        String errorMessage = resp.getData().get("error").toString();

                        Toast.makeText(ResetPasswordActivity.this,errorMessage,Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }.execute(phone);
    }
}
