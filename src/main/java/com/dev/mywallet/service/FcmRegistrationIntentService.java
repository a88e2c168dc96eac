/*
 * Runs on the IntentService worker thread. It reads the current Firebase instance token, takes the
 * phone and agent code from the intent extras, and posts all three as JSON to the token-update
 * endpoint. The intent must carry a "phone" extra, since replace is called on it directly. The
 * HTTP call runs in a separate AsyncTask, so onHandleIntent returns before the request finishes.
 */
package com.dev.mywallet.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.dev.mywallet.proses.ApiOkhttp;
import com.dev.mywallet.untils.EndPoints;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmRegistrationIntentService extends IntentService {

    private static final String TAG = "FcmRegIntSvc";


    public FcmRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = FirebaseInstanceId.getInstance().getToken();

        System.out.println("Token = "+ token);
        String phone = intent.getStringExtra("phone");
        String kodeAgen = intent.getStringExtra("kodeagen");
        // Every "+62" in the phone becomes "0", e.g. "+628123" is sent as "08123".
        updateToken(phone.replace("+62","0"), token, kodeAgen);

    }

    private void updateToken(final String phone, final String token, final String kodeAgen) {

        new AsyncTask<Void,Void,Void>(){

            @Override
            protected Void doInBackground(Void... voids) {

                ApiOkhttp api = new ApiOkhttp();
                try{



                    JSONObject params = new JSONObject();
                    try {

                        params.put("phone", phone);
                        params.put("token", token);
                        params.put("kodeagen",kodeAgen);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // EndPoints.url may swap the server part of the address for the prefUrl
                    // setting before the POST is sent.
                    String response = api.POST("",EndPoints.url(EndPoints.URL_SERVER+"/api/updatetokenreg"), params.toString());
                    System.out.println("responsetoken="+response);

                }catch (Exception e){
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                Log.i(TAG,"Update Berhasil");

            }
        }.execute();

    }


}
