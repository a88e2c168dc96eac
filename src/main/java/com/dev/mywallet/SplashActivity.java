/*
 * Chooses the first screen after a one-second pause on a background thread. A logged-in session
 * goes to MainActivity, anything else to LoginActivity, and the splash is finished either way. For
 * a logged-in user, the current FCM instance token is compared with the one saved in the session.
 * A differing non-null token is posted to the backend with the user's phone and agent code, and
 * the session copy is replaced only when the server reports success.
 */
package com.dev.mywallet;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dev.mywallet.dto.GenericResp;
import com.dev.mywallet.proses.ApiOkhttp;
import com.dev.mywallet.sessionmanagement.SessionManager;
import com.dev.mywallet.untils.EndPoints;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    private SessionManager session;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        session = new SessionManager(this);
    mAuth      = FirebaseAuth.getInstance();
        System.out.println("masuk mAuthuser=" + mAuth);
        // The wait runs on its own thread, so the splash layout stays on screen without blocking
        // the main thread.
        Thread background = new Thread() {
            public void run() {
                try {
                    // Thread will sleep for 1 second
                    sleep(1 * 1000);
                    System.out.println("masuk mAuthuser:" + mAuth);
                    // After 1 second redirect to another intent
                    if (session.isLoggedIn()){
                        String tokenReg = FirebaseInstanceId.getInstance().getToken();
                        System.out.println("masuktoken="+tokenReg);
                        String regid = session.getPref("token");
                        System.out.println("masuktokenReg="+regid);
                        // No update is sent when no token is available yet or when the stored
                        // token already matches.
                        if(tokenReg == null || tokenReg.equals(regid)){
                            System.out.println("masuktokensama");
                        }else{
                            System.out.println("masuktokentidaksama");
                            updateToken(session.getUserLogin().getPhone(),tokenReg,session.getUserLogin().getKode_agen());

                        }
                        Intent i = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(i);
                    }else{
                        Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                        startActivity(i);
                    }

                    //Remove activity
                    finish();
                } catch (Exception e) {

                }
            }
        };

        // start thread
        background.start();
    }


    /**
     * Sends the new token to the backend in an AsyncTask. The values come from the method
     * parameters, so nothing is passed to execute.
     */
    private void updateToken(final String phone, final String token, final String kodeagen){

        final AsyncTask<String, Void, String> updateTokenTask = new AsyncTask<String, Void, String>() {
            String response;
            @Override
            protected void onPreExecute() {
            }
            @Override
            protected String doInBackground(String... param) {
                JSONObject dataJson = new JSONObject();
                try {
                    final ApiOkhttp api = new ApiOkhttp();
                    try {
                        dataJson.put("phone", phone);
                        dataJson.put("token", token);
                        dataJson.put("kodeagen", kodeagen);
                    } catch (JSONException e) {
                        // handle exception
                        e.printStackTrace();
                    }
                    // response stays null unless the reply parses and isSuccess is true. A request
                    // or parse exception is only printed.
                    String answer = api.POST("", EndPoints.url("https://203.0.113.10:82/appservicepayment/api/updatetokenreg"), dataJson.toString());
                    System.out.println("responsetoken="+answer);
                    // the token counts as registered only when the server took it
                    if (new Gson().fromJson(answer, GenericResp.class).isSuccess()) response = answer;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                // Stores the token only on success. When it is not stored, the saved token still
                // differs on the next launch, so the check above sends it again.
                if (response != null) session.createSessionToken(token);

            }
        };

        updateTokenTask.execute();
    }

}
