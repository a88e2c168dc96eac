/*
 * Shows a destination-number entry screen whose title comes from the launching intent's "judul"
 * extra. It resolves the server base URL from default shared preferences, falling back to a fixed
 * EndPoints.url value when the preference is missing. The submit handler checks only the number's
 * length, then shows either the custom error dialog or an informational alert. inquiry runs a
 * background POST of username, customer id and product to the base URL plus "/transaksi/inquiry",
 * parses the reply into GenericResp and, back on the UI thread, opens DetailTagihanActivity or
 * shows a warning dialog or a toast. getData loads a provider's product array into result through
 * Volley, and convertCurrency formats rupiah amounts.
 */
package com.dev.mywallet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dev.mywallet.dto.GenericResp;
import com.dev.mywallet.proses.ApiOkhttp;
import com.dev.mywallet.sessionmanagement.SessionManager;
import com.dev.mywallet.untils.PrefixOperator;
import com.dev.mywallet.untils.EndPoints;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate: urlserver from preferences or the fallback, judul from the intent,
     * and username and kodeAgen from SessionManager's "phone" and "kode_agen" keys. inquiry's
     * background thread reads urlserver directly from this field.
     */
    private String urlserver,judul,username,kodeAgen;
    private PrefixOperator prefix = new PrefixOperator();
    /**
     * Holds the "produk" array from the last getData response that parsed; it is null until one
     * arrives, and a failed request or parse leaves the previous value in place.
     */
    private JSONArray result;
    private Button btn_submit;
    private EditText inputMsisdn;
    TextWatcher watch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            new StringBuilder(s.length()).append(s);
            inputMsisdn.getText().toString();

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The literal "NULL" is the default for a missing preference. The check below ignores
        // case, so a stored "null" or "Null" also falls back to the EndPoints URL.
        urlserver = sharedPref.getString("prefUrl","NULL");
        judul = getIntent().getStringExtra("judul");
        username = SessionManager.getPreferences(this,"phone");
        kodeAgen = SessionManager.getPreferences(this,"kode_agen");
        if(urlserver.equalsIgnoreCase("NULL")){
            urlserver = EndPoints.url("https://203.0.113.10:82/appservicepayment");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(judul);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
         @Override
            public void onClick(View v) {
                      onBackPressed();
                  }
        });

        inputMsisdn = (EditText) findViewById(R.id.msisdn);
        btn_submit = (Button)findViewById(R.id.btn_submit);
        inputMsisdn.addTextChangedListener(watch);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tujuan = inputMsisdn.getText().toString();
                System.out.println("urlserverurlserver:"+urlserver);
                // Only length is validated, with no trimming: "0812" (4 characters) opens the
                // error dialog, while "08123", or even five spaces, reaches the alert branch.
                if(tujuan.length()<5){
                    createResponDialog("Cek Nomor Tujuan").show();
                }else{
                    // The alert is cancelable and its single negative button only logs, so closing
                    // it in any way leaves the screen unchanged and keeps the typed number.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivity.this);
                    builder.setTitle("Informasi");
                    builder.setMessage("Maaf,produk ini sedang maintenance.\n Informasi lebih lanjut bisa hubungi customer service kami.");
                    builder.setCancelable(true);
                    builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                                public void onClick(DialogInterface dialog, int which) {
                                      System.out.println("cancel trx");
                         }
                      });
                    AlertDialog dialogs = builder.create();
                    dialogs.show();
                }
            }
        });

    }

    /**
     * Argument order matters: execute passes username, msisdn, produk, txid, the literal "url" and
     * kodeAgen. Inside doInBackground, params[0..2] become the JSON body fields, and params[3] and
     * params[4] are carried but not sent. The kodeAgen and username parameters shadow the fields
     * of the same names.
     */
    private void inquiry(String kodeAgen,String username,String msisdn,String produk,String txid,String url){
        new AsyncTask<String,Void,GenericResp>(){
            ProgressDialog progressDialog;
            String pesanError;
            @Override
            protected void onPreExecute() {
                // The indeterminate progress dialog shown here is dismissed first thing in
                // onPostExecute, on both the success path and the failure path.
                progressDialog = ProgressDialog.show(PaymentActivity.this, "transaksi..", "request to server..", true);
            }
            @Override
            protected GenericResp doInBackground(String... params) {
                // Any exception from building, sending or parsing lands in the outer catch. That
                // catch saves its message in pesanError and returns null, and onPostExecute treats
                // null as failure and shows that message, which is null if the exception carried
                // none.
                try {
                    ApiOkhttp fetch = new ApiOkhttp();
                    JSONObject js = new JSONObject();
                    // A JSONException here is only printed, so the request still goes out with
                    // whatever fields were put before it.
                    try {
                        js.put("username",params[0]);
                        js.put("idpelanggan",params[1]);
                        js.put("produk",params[2]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("js.toString():"+js.toString());
                    String response = fetch.POST(params[5], urlserver + "/transaksi/inquiry", js.toString());
                    System.out.println("response:"+response.trim());
                    Log.d("testapps:","response:"+response.trim());
                    // Gson maps the raw reply onto GenericResp; a reply that does not fit that
                    // shape throws and follows the null path above.
                    return new Gson().fromJson(response,GenericResp.class);
                }catch (Exception e){
                    System.out.println("response:"+e.getMessage());
                    pesanError = e.getMessage();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GenericResp genericResp) {
                progressDialog.dismiss();
                if(genericResp == null){
                    createResponDialog(pesanError).show();
                } else {
                    // isSuccess separates two outcomes. A server-level failure is reported from
                    // the "error" entry of getData() as a short toast, while a processed inquiry
                    // carries its outcome in the "rc" and "respon" entries.
                    if (genericResp.isSuccess()) {
                        System.out.println("isSuccess:"+genericResp.getData());
                        System.out.println("startService:");
                        String rc = genericResp.getData().get("rc").toString();

                        System.out.println("respon:"+genericResp.getData().get("respon").toString());
                        // rc is compared as text, ignoring case: "0" opens the bill confirmation,
                        // while "00", "01" or any other code shows respon in the warning dialog.
                        if (rc.equalsIgnoreCase("0")) {

                            System.out.println("rc:"+rc);
                            Intent intent = new Intent(PaymentActivity.this, DetailTagihanActivity.class);
                            intent.putExtra("judul", "Konfirmasi Pembayaran");
                            intent.putExtra("rc", genericResp.getData().get("rc").toString());
                            intent.putExtra("respon", genericResp.getData().get("respon").toString());
                            intent.putExtra("produk", genericResp.getData().get("produk").toString());
                            // idpelanggan is the number passed in as the method argument, not a
                            // value read from the server reply.
                            intent.putExtra("idpelanggan", msisdn);
                            startActivity(intent);

                        }else {
                            createWarningDialog(genericResp.getData().get("respon").toString()).show();
                        }

                    }else{
                        Toast.makeText(PaymentActivity.this, genericResp.getData().get("error").toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }


        // kodeAgen (params[5]) is the first argument of POST
        }.execute(username,msisdn,produk,txid,"url",kodeAgen);
    }

    /**
     * Builds a GET request (Volley's two-listener StringRequest) for the product-provider path
     * with prov appended after its trailing slash, so prov "X" requests ".../getprodukprovider/X".
     * Volley delivers the response on the main thread, where the "produk" array replaces result. A
     * new RequestQueue is created for each call.
     */
    private void getData(String prov){
        String url =EndPoints.url("https://203.0.113.10:82/appservicepayment/request/getprodukprovider/")+prov;
        StringRequest stringRequest = new StringRequest( url,
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("responsegetData:"+response);
                            JSONObject json = new JSONObject(response);
                            result = json.getJSONArray("produk");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    // Network and HTTP errors do nothing here, so result keeps its earlier value,
                    // possibly null.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }
    /**
     * Starts from the default locale's currency format, which fixes the pattern and fraction
     * digits, then swaps in "Rp. " with '.' grouping and ',' decimals. Under a two-fraction-digit
     * pattern, 15000 becomes "Rp. 15.000,00".
     */
    private String convertCurrency(int mAmount){
        DecimalFormat formatter = (DecimalFormat) DecimalFormat.getCurrencyInstance();
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();

        symbols.setCurrencySymbol("Rp. ");
        symbols.setMonetaryDecimalSeparator(',');
        symbols.setGroupingSeparator('.');
        formatter.setDecimalFormatSymbols(symbols);
        return formatter.format(mAmount);
    }

    /**
     * requestFeature must run before setContentView, because Android rejects window features once
     * content is set. The transparent background lets the custom layout's own shape show. The
     * dialog is returned unshown, so callers chain show(), and its close button only dismisses it.
     */
    private Dialog createResponDialog(String message) {
        Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_error_custom);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView text = (TextView) dialog.findViewById(R.id.message);
        text.setText(message);
        (dialog.findViewById(R.id.close_button)).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                dialog.dismiss();
            }
        });
        return dialog;
    }
    /**
     * Built the same way as createResponDialog but inflates the warning layout. Only the close
     * button is wired, and it just dismisses the dialog.
     */
    private Dialog createWarningDialog(String message) {
        Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_warning_custom);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView text = (TextView) dialog.findViewById(R.id.message);
        text.setText(message);
        (dialog.findViewById(R.id.close_button)).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
