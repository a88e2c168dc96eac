/*
 * Lets a logged-in agent move deposit balance to one of its downline agents. onCreate picks the
 * sender phone number, sets up the form and calls getData, whose server reply getDescription turns
 * into two parallel arrays that back the spinner: display labels and agent codes. As the amount is
 * typed, the watcher spells it out in Indonesian words. Submitting checks the amount, PIN and
 * spinner choice and asks for confirmation. transfer then posts the request on a background task
 * and either opens the result screen or shows the server's error.
 */
package com.dev.mywallet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dev.mywallet.adapter.CustomProdukAdapter;
import com.dev.mywallet.dto.GenericResp;
import com.dev.mywallet.proses.ApiOkhttp;
import com.dev.mywallet.sessionmanagement.SessionManager;
import com.dev.mywallet.untils.EndPoints;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferDepositActivity extends AppCompatActivity {

    final Context c = this;
    private String title,username;
    private String request;
    private SessionManager session;
    private ProgressBar progressBar;
    private boolean pindialog;
    private EditText inputMsisdn,inputPin, PinEditText;
    private Button btn_submit;
    private String kodeAgen;
    /**
     * Set only by the spinner listener after a user interaction, so it stays null until the user
     * actually picks a downline.
     */
    private String s_kodeDownline;
    private String s_nominal;
    private ArrayList<String> descProducts;
    Spinner mSpinner;
    /**
     * Becomes true on the first touch or key event and is never reset, which lets the spinner
     * listener ignore the selection the spinner makes by itself when its adapter is set.
     */
    private boolean isUserInteracting;
    private TextView txtterbilang;
    private FirebaseAuth mAuth;
    String phoneNumber;

    private JSONArray result;
    /**
     * Label array for the spinner. spinnerKode holds the matching agent codes at the same indexes,
     * and index 0 of each is the placeholder entry.
     */
    String[] spinnerNominal;
    String[]   spinnerKode ;
    private String s_pin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_deposit);
        session = new SessionManager(getApplicationContext());
        mAuth = FirebaseAuth.getInstance();
        // Type "1" with a Firebase user takes the phone from Firebase and swaps the country prefix
        // for a leading zero, e.g. "+6281234567890" becomes "081234567890". Otherwise the phone of
        // the stored login is used.
        if ("1".equals(session.getType()) && mAuth.getCurrentUser() != null) {
            phoneNumber = mAuth.getCurrentUser().getPhoneNumber().replace("+62","0");
            System.out.println("phoneNumber="+phoneNumber);
        }else{
            phoneNumber = session.getUserLogin().getPhone();
        }
        descProducts = new ArrayList<>();
        title = getIntent().getStringExtra("judul");
        request = getIntent().getStringExtra("request");
        username = SessionManager.getPreferences(TransferDepositActivity.this,"phone");
        // The agent code serves both as the prefix for the downline lookup and as the sender code
        // in the transfer request.
        kodeAgen = session.getUserLogin().getKode_agen();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        inputMsisdn = (EditText) findViewById(R.id.msisdn);
        inputPin = (EditText) findViewById(R.id.pin);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        txtterbilang = (TextView) findViewById(R.id.terbilang);
        // The "request" extra is both the button label and the request type sent to the server.
        btn_submit.setText(request);
        inputMsisdn.addTextChangedListener(watch);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                s_nominal = inputMsisdn.getText().toString();
                s_pin = inputPin.getText().toString();
                // mSpinner is assigned further down in onCreate, but a click can only happen after
                // onCreate returns, so it is set by the time this runs.
                int position = mSpinner.getSelectedItemPosition();

                // Checks run in order, and only the first failure is reported. Position 0 is the
                // placeholder and -1 means the spinner has no items yet, so both are rejected.
                if (s_nominal.length() < 1) {
                    createResponDialog("Cek Nominal").show();
                }else if(s_pin.length() < 1){
                    createResponDialog("Cek PIN").show();
                }else if(position <= 0){
                    createResponDialog("Pilih Kode downline").show();
                }else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            TransferDepositActivity.this);
                    alertDialog.setTitle("Konfirmasi");
                    alertDialog.setMessage("Anda akan melakukan "+title+" sebesar "+s_nominal+" ke agen "+s_kodeDownline+"?");
                    alertDialog.setCancelable(true);
                    alertDialog.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // With a phone of eight characters or fewer, pressing Yes
                                    // sends nothing and shows no message.
                                    if (phoneNumber.length() > 8) {
                                        transfer(kodeAgen, s_kodeDownline, s_nominal, s_pin, phoneNumber, request);
                                    }
                                }
                            });

                    alertDialog.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    System.out.println("cancel trx");
                                }
                            });

                    AlertDialog alertDialog1 = alertDialog.create();
                    alertDialog1.show();
                }
            }
        });

        mSpinner = (Spinner) findViewById(R.id.spinner);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // only take the selection made by the user, not the initial one
                if(isUserInteracting){
                    // The position indexes spinnerKode directly because getDescription builds the
                    // adapter's labels and this array with the same layout.
                    s_kodeDownline = spinnerKode[position];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The request is started last so that the spinner and progress bar already exist when the
        // reply arrives.
        getData(kodeAgen);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Activity calls this for every touch, key or trackball event before dispatching it, so
        // this runs before any user-driven spinner selection.
        isUserInteracting = true;
    }

    TextWatcher watch= new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            StringBuilder sPhone = new StringBuilder(s.length());
            sPhone.append(s);
            // Only 1 to 18 digits are parsed: 18 digits always fit in a long, so parseLong cannot
            // overflow. Empty text, non-digits or longer input hide the words instead.
            if (s.toString().matches("\\d{1,18}")) {
                long nominal = Long.parseLong(String.valueOf(s));
                // For amounts of 10^12 or more getTerbilang returns an empty string, so the view
                // is shown but blank.
                String terbilang = getTerbilang(nominal);
                txtterbilang.setText(terbilang);
                txtterbilang.setVisibility(View.VISIBLE);
            }else{
                txtterbilang.setVisibility(View.GONE);
            }

        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    };

    // Spells out the amount in Indonesian words
    private String getTerbilang(long n)
    {
        // Values below 12 come straight from this table, with a leading space. Larger values split
        // recursively into quotient and remainder by tens, hundreds, thousands, millions and
        // billions. 100 to 199 and 1000 to 1999 use the Seratus and Seribu forms. For example,
        // 2500 gives " Dua" + " Ribu" + (" Lima" + " Ratus" + " ") = " Dua Ribu Lima Ratus ". A
        // zero remainder adds only a single space.
        String v[] =
                { "", "Satu", "Dua", "Tiga", "Empat", "Lima", "Enam", "Tujuh", "Delapan", "Sembilan",
                        "Sepuluh", "Sebelas" };
        n = Math.abs(n);
        if (n < 12)
        {
            // n is below 12 here, so it converts to a valid int index into v.
            return " " + v[Integer.parseInt(Long.toString(n))];
        }
        // 12 to 19: the units word plus " Belas", e.g. 15 gives " Lima Belas".
        if (n < 20)
        {
            return getTerbilang(n - 10) + " Belas";
        }
        if (n < 100)
        {
            return getTerbilang(n / 10) + " Puluh" + getTerbilang(n % 10);
        }
        if (n < 200)
        {
            return " Seratus" + getTerbilang(n - 100);
        }
        if (n < 1000)
        {
            return getTerbilang(n / 100) + " Ratus" + getTerbilang(n % 100);
        }
        if (n < 2000)
        {
            return " Seribu<br>" + getTerbilang(n - 1000);
        }
        if (n < 1000000)
        {
            return getTerbilang(n / 1000) + " Ribu" + getTerbilang(n % 1000);
        }
        if (n < 1000000000)
        {
            return getTerbilang(n / 1000000) + " Juta" + getTerbilang(n % 1000000);
        }
        if (n < 1000000000000L)
        {
            return getTerbilang(n / 1000000000) + " Milyar" + getTerbilang(n % 1000000000);
        }

        // 10^12 and above have no word form here.
        return "";
    }

    /**
     * Builds a titleless dialog with a transparent background that shows msg, and whose close
     * button dismisses it. Callers must call show() themselves.
     */
    private Dialog createResponDialog(String msg) {

        final Dialog dialog = new Dialog(this);
        // The no-title feature must be requested before setContentView, since Android refuses
        // window features once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_error_custom);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        TextView text = (TextView) dialog.findViewById(R.id.message);
        text.setText(msg);

        dialog.findViewById(R.id.close_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        return  dialog;

    }

    /**
     * Sends one transfer on an AsyncTask. The argument order given to execute fixes which params
     * index each JSON field reads.
     */
    private void transfer(String kodeagen,String kodedownline,String nominal,String pin, String pengirim,String request)
    {
        class TransferTask extends AsyncTask<String, Void, GenericResp>
        {
            /**
             * pesanError is written on the background thread when a call fails and read in
             * onPostExecute when the result is null.
             */
            ProgressDialog progressDialog;String pesanError;

            @Override
            protected void onPreExecute() {
                // Indeterminate and shown until onPostExecute dismisses it, whichever way the
                // request ends.
                progressDialog = ProgressDialog.show(TransferDepositActivity.this,"request..","Transfer Saldo..",true);
            }
            @Override
            protected GenericResp doInBackground(String... params)
            {
                try {

                    ApiOkhttp apiOkhttp = new ApiOkhttp();
                    JSONObject data = new JSONObject();
                    try {
                        // Indexes 0 to 5 follow the execute call: agent, downline, amount, PIN,
                        // sender phone, request type.
                        data.put("kodeagen", params[0]);
                        data.put("kodedownline", params[1]);
                        data.put("nominal", params[2]);
                        data.put("pin", params[3]);
                        data.put("pengirim", params[4]);
                        data.put("request", params[5]);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String url = EndPoints.url("https://203.0.113.1:82/appservicepayment/request/transfertarikdeposit");
                    // The sender phone goes to ApiOkhttp.POST along with the URL and the JSON
                    // body.
                    String res_data = ApiOkhttp.POST(params[4], url, data.toString());
                    System.out.println("response:" + res_data.trim());
                    Gson gson = new Gson();
                    // Any exception thrown in this block is caught below, including network, parse
                    // or null-response errors. Its message is kept and null is returned, which
                    // onPostExecute turns into an error dialog.
                    return gson.fromJson(res_data, GenericResp.class);
                }catch(Exception e){
                    pesanError = e.getMessage();
                    return null;
                }

            }
            @Override
            protected void onPostExecute(GenericResp msg)
            {
                super.onPostExecute(msg);
                progressDialog.dismiss();

                if (msg == null) {
                    createResponDialog(pesanError).show();
                }else {
                    // On success, the "rc" and "respon" values from the data map go as strings to
                    // ResponPulsaActivity. finish() then removes this form, so going back does not
                    // return to it.
                    if (msg.isSuccess()) {
                        System.out.println("isSuccess:" + msg.getData());
                        System.out.println("startService:");
                        Object hasil = msg.getData().get("rc");
                        String rc = hasil.toString();
                        Object respon = msg.getData().get("respon");

                        System.out.println("respon:" + respon.toString());
                        System.out.println("rc:" + rc );
                        Intent intent = new Intent(TransferDepositActivity.this, ResponPulsaActivity.class);
                        intent.putExtra("rc", msg.getData().get("rc").toString());
                        intent.putExtra("respon", msg.getData().get("respon").toString());
                        startActivity(intent);
                        finish();
                    } else {
                        // On failure, the data map's "error" entry is shown as a short toast and
                        // the form stays open for another try.
                        Object resp = msg.getData().get("error");
                        String err = resp.toString();

                        Toast.makeText(TransferDepositActivity.this, err, Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }

        new TransferTask().execute(kodeagen,kodedownline,nominal,pin,pengirim,request);
    }

    /**
     * Fetches the downline list by appending the agent code to the endpoint. A StringRequest built
     * from only a URL is a GET in Volley.
     */
    private void getData(String prefix) {
        String url=EndPoints.url("https://203.0.113.1:82/appservicepayment/request/getdownline/")+prefix;

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        JSONObject j = null;
                        try {
                            System.out.println("responsegetData:"+ s);

                            j = new JSONObject(s);
                            // A reply that is not JSON or has no "downline" array is only printed,
                            // so the spinner stays empty and the progress bar stays visible.
                            result = j.getJSONArray("downline");
                            getDescription(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The progress bar is hidden only here or at the end of getDescription.
                        progressBar.setVisibility(View.GONE);
                        createResponDialog("Gagal terhubung ke server").show();
                    }
                });


        // A new request queue is created on each call.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    private void getDescription(JSONArray j) {
        // first entry is the placeholder prompt
        spinnerNominal = new String[j.length()+1];
         spinnerKode = new String[j.length()+1];
        spinnerNominal[0] = "-- pilih downline --";
        spinnerKode[0] = "";

        for (int i = 0; i < j.length(); i++) {
            JSONObject json = null;
            try {
                json = j.getJSONObject(i);
                System.out.println("jsonjson:"+json);
                spinnerNominal[i+1] = "("+ json.getString("nama") +")";
                spinnerKode[i+1] = json.getString("kode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The adapter gets both arrays, then the progress bar is hidden because the list is ready.
        CustomProdukAdapter adapterCustom = new CustomProdukAdapter(this, spinnerNominal, spinnerKode);
        mSpinner.setAdapter(adapterCustom);
        progressBar.setVisibility(View.GONE);

    }
}
