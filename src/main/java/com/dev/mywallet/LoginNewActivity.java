/*
 * Signs a user in with an email or a phone number plus a password, then loads the account and
 * routes to the right screen. Digits-only input is treated as a phone number: getData asks the
 * server for the matching email and then calls login. Any other input must pass isValidEmail
 * before login. login authenticates with Firebase, and on success getAccount posts the credentials
 * and the FCM token on a background thread. It then stores the session and opens RegisterActivity,
 * UpdateDataActivity or MainActivity. The progress dialog shown on click is dismissed by the
 * server error listener, a failed sign-in, or getAccount's completion.
 */
package com.dev.mywallet;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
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
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginNewActivity extends AppCompatActivity {

    private Button btnLogin;
    private Button btnReset, btnDaftar, btnSMSLogin;
    private EditText inputUsername, inputPassword;
    private FirebaseAuth mAuth;
    private ProgressDialog progressDialog;
    private SessionManager session;
    private createMessageDialog messageDialog;
    /**
     * Filled from the "email" field of getData's server response and then used as the Firebase
     * sign-in email.
     */
    private String getMail;
    private String email, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);

        inputUsername = (EditText) findViewById(R.id.userPhoneorEmail);
        inputPassword = (EditText) findViewById(R.id.password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnReset = (Button) findViewById(R.id.btn_reset_password);
        btnDaftar = (Button) findViewById(R.id.register_button);
        btnSMSLogin = (Button) findViewById(R.id.sign_in);
        messageDialog = new createMessageDialog(LoginNewActivity.this);

        //Get Firebase auth instance
        mAuth = FirebaseAuth.getInstance();

        session = new SessionManager(LoginNewActivity.this);

        progressDialog = new ProgressDialog(this);

        // A user already signed in to Firebase makes this activity finish at once. The listeners
        // below are still set up, but the screen closes.
        if (mAuth.getCurrentUser() != null) {
            System.out.println("mAuth.getCurrentUser():"+mAuth.getCurrentUser());
            System.out.println("mAuth.getCurrentUser():"+mAuth.getCurrentUser().getUid());
            finish();
        }

        btnDaftar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LoginNewActivity.this, SignupActivity.class);
                startActivity(intent);
                finish();
            }
        });

        btnSMSLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LoginNewActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, so leading or trailing spaces in a password are dropped
                // before sign-in.
                String usernamePhone = inputUsername.getText().toString().trim();
                final String password = inputPassword.getText().toString().trim();

                if (TextUtils.isEmpty(usernamePhone)) {
                    String msg = "Masukkan alamat Email atau no.Hp!";
                    messageDialog.createErrorDialog(msg).show();
                    return;
                }
                boolean digitsOnly = TextUtils.isDigitsOnly(usernamePhone);
                progressDialog.setMessage("Please Wait...");
                progressDialog.show();
                if(digitsOnly){
                    getData(usernamePhone, password);
                    System.out.println("masuk email="+usernamePhone);
                }else{
                    if (!isValidEmail(usernamePhone)) {
                        progressDialog.dismiss();
                        String msg = "alamat email salah!";
                        messageDialog.createErrorDialog(msg).show();
                        return;
                    }

                    login(usernamePhone, password);
                }
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginNewActivity.this, ResetPasswordActivity.class));
            }
        });
    }

    /**
     * Sends a GET with the phone appended to the lookup URL. On response it parses the JSON
     * "email" field into getMail and signs in with it. The request runs asynchronously. The caller
     * ignores the returned value, and the sign-in continues from onResponse.
     */
    private String getData(final String phone, final String password){

        String postUrl = EndPoints.url("https://203.0.113.10:82/appservicepayment/request/getemail/") + phone;
        StringRequest request = new StringRequest(postUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("masukresponsegetData:" + response);
                            JSONObject jObject = new JSONObject(response);
                            getMail  = jObject.getString("email");
                            login(getMail, password);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network or server failure dismisses the progress dialog and shows a connection
                // error dialog. No sign-in is attempted.
                progressDialog.dismiss();
                messageDialog.createErrorDialog("Gagal terhubung ke server").show();
            }
        });
        // A new Volley queue is created for each lookup.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(request);

        return getMail;
    }

    /**
     * Null input is rejected, and anything else must fully match Android's built-in email address
     * pattern.
     */
    private static final boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        else
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * The completion listener is tied to this activity, so it is dropped if the activity stops
     * before Firebase answers. A failure shows the exception's message in an error dialog.
     */
    private void login(final String email, final String password) {

        //authenticate user
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(LoginNewActivity.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        if (task.isSuccessful()) {
                            // The email is passed as getAccount's first argument. That argument
                            // becomes the "username" JSON field and the first argument of
                            // ApiOkhttp.POST.
                            getAccount(email, password);
                            System.out.println("masuk login isSuccess:");

                        } else {

                            progressDialog.dismiss();
                            String msg = task.getException().getMessage();
                            messageDialog.createErrorDialog(msg).show();
                        }
                    }
                });
    }

    private void getAccount(final String phone, final String password) {

        // FirebaseInstanceId.getToken can return null when no token has been generated yet. In
        // that case the request carries a null token.
        final String token = FirebaseInstanceId.getInstance().getToken();

        new AsyncTask<String, Void, String>() {

            String pesanError;

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    new ApiOkhttp();

                    JSONObject jsonObject = new JSONObject();
                    try {
                        // params follow the execute call's order: identifier, password, then FCM
                        // token.
                        jsonObject.put("username", params[0]);
                        jsonObject.put("password", params[1]);
                        jsonObject.put("token", params[2]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String URLRequest = EndPoints.url("https://203.0.113.10:82/appservicepayment/api/getAccountmail");
                    String jsonHasil = ApiOkhttp.POST(phone, URLRequest, jsonObject.toString());
                    // The response is trimmed before parsing. Any exception returns null and keeps
                    // its message in pesanError.
                    return jsonHasil.trim();

                } catch (Exception ex) {
                    pesanError = ex.getMessage();

                    return null;
                }
            }

            protected void onPostExecute(String hasil) {

                progressDialog.dismiss();            //dismiss progress dialog.

                // A null result means the request failed. The dialog is already dismissed, and the
                // method returns without showing pesanError or navigating.
                if (hasil == null) {
                    return;
                }

                try {
                    JSONObject jObjData = new JSONObject(hasil);
                    JSONObject dataObject = jObjData.getJSONObject("data");
                    // length counts the keys in the "data" object. An empty object {} gives 0 and
                    // sends the user to RegisterActivity with the identifier as the "phone" extra.
                    int iData = dataObject.length();
                    System.out.println("Respon iData:" + iData);
                    if(iData ==0){
                        Intent intentReg = new Intent(LoginNewActivity.this, RegisterActivity.class);
                        intentReg.putExtra("phone",phone);
                        startActivity(intentReg);
                    }else{
                        // getString throws JSONException if any of these keys is missing. That
                        // jumps to the catch, so nothing is saved, no screen opens and finish is
                        // skipped.
                        String phone = dataObject.getString("phone");
                        String alamat = dataObject.getString("alamat");
                        String name = dataObject.getString("nama");
                        String username = dataObject.getString("messenger");
                        String kode_agen = dataObject.getString("kodeagen");
                        String bonus = dataObject.getString("bonus");
                        String terdaftar = dataObject.getString("terdaftar");
                        String deposit = dataObject.getString("deposit");
                        String status = dataObject.getString("status");
                        String token = dataObject.getString("token");

                        // Save the login to the session
                        session.createLoginSession(name, username, phone, kode_agen);
                        // The token stored here is the server's "token" field, which shadows the
                        // FCM token from the outer method.
                        session.createSessionToken(token);
                        session.createStatusUser();

                        // Status "N" (any case) together with an empty address opens
                        // UpdateDataActivity. For example, status "n" and alamat "" go to the
                        // update screen, while status "N" with a non-empty alamat goes to
                        // MainActivity.
                        if (status.equalsIgnoreCase("N") && alamat.equals("")) {
                            Intent intentMain = new Intent(LoginNewActivity.this, UpdateDataActivity.class);
                            intentMain.putExtra("nama", name);
                            intentMain.putExtra("kodeagen", kode_agen);
                            startActivity(intentMain);

                        }else{
                            Intent intentMain = new Intent(LoginNewActivity.this, MainActivity.class);
                            intentMain.putExtra("nama", name);
                            // The "email" extra carries the agent code, not an email address.
                            intentMain.putExtra("email", kode_agen);
                            startActivity(intentMain);
                        }
                    }
                    // Reached after any of the three destinations, so this login screen is always
                    // closed once the account data parses.
                    finish();
                    System.out.println("phone=="+phone);

                }catch (JSONException e) {

                    e.printStackTrace();
                }

            }
        }.execute(phone, password, token);


    }

    /**
     * Posts email, name, handphone and password to the registration endpoint with an empty first
     * argument to ApiOkhttp.POST. The reply is parsed into GenericResp with Gson. Its own progress
     * dialog is shown in onPreExecute and dismissed in onPostExecute.
     */
    private void register(final String email, final String username, final String handphone, final String password) {

        class process extends AsyncTask<String, Void, GenericResp> {

            ProgressDialog progressDialog;
            String pesanError;

            @Override
            protected void onPreExecute()
            {
                //create new progress dialog instance
                progressDialog = ProgressDialog.show(LoginNewActivity.this, "Registering", "Registrasi username dan password", true);
            }

            @Override
            protected GenericResp doInBackground(String... params)
            {
                try {
                    new ApiOkhttp();

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("email", params[0]);
                        jsonObject.put("name", params[1]);
                        jsonObject.put("handphone", params[2]);
                        jsonObject.put("password", params[3]);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String URLRequest = EndPoints.url("https://203.0.113.10:82/appservicepayment/api/registernew");
                    String jsonHasil = ApiOkhttp.POST("", URLRequest, jsonObject.toString());
                    System.out.println("masuk response:"+jsonHasil.trim());
                    return new Gson().fromJson(jsonHasil, GenericResp.class);

                } catch (Exception ex) {
                    pesanError = ex.getMessage();
                    return null;
                }
            }

            protected void onPostExecute(GenericResp jsonStatus)
            {
                progressDialog.dismiss();            //dismiss progress dialog.
                // A null response means an exception occurred in the background, and its message
                // is shown as a toast.
                if (jsonStatus == null) {
                    Toast.makeText(LoginNewActivity.this, pesanError, Toast.LENGTH_SHORT).show();
                    return;
                }

                // On success, the returned data's "phone" and the given username start
                // FcmRegistrationIntentService, and MainActivity opens. Otherwise the data's
                // "error" value is shown as a toast.
                if (jsonStatus.isSuccess()) {

                    System.out.println("isSuccess:"+jsonStatus.getData());
                    String phone =  jsonStatus.getData().get("phone").toString();

                    Intent startService = new Intent(LoginNewActivity.this, FcmRegistrationIntentService.class);
                    startService.putExtra("username", username);
                    startService.putExtra("phone", phone);
                    startService(startService);
                    System.out.println("startService:");

                    Intent intent = new Intent(LoginNewActivity.this, MainActivity.class);
                    startActivity(intent);

                } else {
                    Toast.makeText(LoginNewActivity.this, jsonStatus.getData().get("error").toString(), Toast.LENGTH_SHORT).show();
                }
            }

        }
        // The argument order here must match the params indices read in doInBackground.
        new process().execute(email, username, handphone, password);
    }
}
