/*
 * Buys BNI TapCash balance products for a destination number. On start it loads the product list
 * into a spinner whose row 0 is a placeholder; picking a real product reveals the PIN field and
 * fetches and shows that product's price. The destination can be typed or picked from contacts,
 * and a picked number is normalised first. Submit checks the number length, the PIN and the
 * product, asks for confirmation, and posts the transaction on a background task. An rc of "01"
 * opens ResponPulsaActivity and closes this screen; other outcomes show an error dialog or a
 * toast. The product arrays, the selected code s_produk and the session values are fields shared
 * by these callbacks.
 */
package com.dev.mywallet;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dev.mywallet.adapter.CustomProdukAdapter;
import com.dev.mywallet.dto.GenericResp;
import com.dev.mywallet.proses.ApiOkhttp;
import com.dev.mywallet.sessionmanagement.SessionManager;
import com.dev.mywallet.untils_notif.createMessageDialog;
import com.dev.mywallet.untils.EndPoints;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TapcashActivity extends AppCompatActivity {
    /**
     * Last "produk" array received from the server; written only by getData's response listener.
     */
    private JSONArray result;
    /**
     * Read once from the session in onCreate and sent as the agent code with every transaction.
     */
    private String KodeAgen;
    /**
     * spinnerNominal holds the row labels and spinnerKode the matching product codes; index 0 of
     * each is the placeholder. Both stay null until the product response arrives.
     */
    String[] spinnerNominal;
    String[] spinnerKode;
    private EditText inputMsisdn, inputPin;
    private Button btn_contact, btn_submit;
    private TextInputLayout inputLayout;
    private Spinner mSpinner;
    private ProgressBar progressBar;
    /**
     * s_produk is the product code picked in the spinner; phoneNumber is the sender number taken
     * from the session in onCreate.
     */
    private String s_msisdn, s_produk, s_pin, phoneNumber;
    private ArrayList<String> descProducts;
    /**
     * Set by onUserInteraction and never cleared; the selection listener acts only after it is
     * true, so selections made before any touch or key press are ignored.
     */
    private boolean isUserInteracting;
    private SessionManager session;
    private createMessageDialog messageDialog;
    private TextView txt_harga;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tapcash);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Saldo BNI TapCash");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        messageDialog = new createMessageDialog(this);
        session = new SessionManager(getApplicationContext());
        // The sender number, sent as "pengirim"; the Yes handler sends the transaction only when
        // it is longer than 8 characters.
        phoneNumber = session.getUserLogin().getPhone();
        KodeAgen = session.getUserLogin().getKode_agen();
        descProducts = new ArrayList<String>();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        inputMsisdn = (EditText) findViewById(R.id.msisdn);
        inputPin = (EditText) findViewById(R.id.pin);
        btn_contact = (Button) findViewById(R.id.btn_contact);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        txt_harga = (TextView) findViewById(R.id.harga);
        inputLayout = (TextInputLayout) findViewById(R.id.input_layout_pin);
        mSpinner = (Spinner) findViewById(R.id.spinner);

        //memanggil kontak
        btn_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("resultCodeonClick");
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                // Opens the system picker limited to phone-number entries; onActivityResult checks
                // only the result code, so the request code 1 is not read back.
                startActivityForResult(contactPickerIntent, 1);
            }
        });

        //submit
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: a destination shorter than 9 characters first, then
                // an empty PIN, then a placeholder product (position 0, or -1 before the adapter
                // is set). For example, "081234567" has 9 characters and passes the length check.
                int i_pro=0;

                s_msisdn = inputMsisdn.getText().toString();
                s_pin = inputPin.getText().toString();
                i_pro = mSpinner.getSelectedItemPosition();
                System.out.println("i_pro=="+i_pro);
                if (s_msisdn.length()<9){
                    messageDialog.createErrorDialog("Cek Nomor Tujuan").show();
                }else if (s_pin.length()<1){
                    messageDialog.createErrorDialog("Cek PIN").show();
                }else if (i_pro<=0){
                    messageDialog.createErrorDialog("Pilih Kode Produk").show();
                }else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TapcashActivity.this);
                    builder.setTitle("Konfirmasi Transaksi");
                    // s_produk is the product code set by the selection listener, not the label
                    // shown in the spinner.
                    builder.setMessage("Anda akan melakukan transaksi " + s_produk + " dengan nomor tujuan " + s_msisdn + "?");
                    builder.setCancelable(true);
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.out.println("phoneNumberpengirim="+phoneNumber);
                            System.out.println("phoneNumberpengirim="+phoneNumber.length());
                            // When the session phone number has 8 characters or fewer, Yes closes
                            // the dialog without sending a request or showing a message.
                            if (phoneNumber.length()>8){
                                transaksi(KodeAgen, s_msisdn, s_produk, s_pin, phoneNumber);
                            }
                        }
                    });

                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing No sends nothing and keeps the form's input.
                            System.out.println("cancel trx");
                        }
                    });
                    builder.create().show();
                }



            }
        });

        //pilih produk
        mSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            // Maps the position to a product code. Position 0 hides the PIN field and the price;
            // any other position shows both and requests the price, which getHarga fills in when
            // its response arrives.
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                if (isUserInteracting){
                    s_produk = spinnerKode[position];
                    if (mSpinner.getSelectedItemPosition()<=0){
                        inputLayout.setVisibility(View.INVISIBLE);
                        txt_harga.setVisibility(View.INVISIBLE);
                    }else{
                        inputLayout.setVisibility(View.VISIBLE);
                        getHarga(session.getUserLogin().getKode_agen(), s_produk);
                        txt_harga.setVisibility(View.VISIBLE);
                    }
                }
            }
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        //ambil data produk
        getData();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the picked contact when the result is OK. The number is normalised by removing
        // dashes and spaces and then replacing "+62" with "0": "+62 812-3456-789" becomes
        // "+628123456789" and then "08123456789".
        if (resultCode == RESULT_OK) {
            String phoneNo = null;

            Uri uri = data.getData();
            // managedQuery leaves the cursor's lifecycle to the activity.
            Cursor cursor = managedQuery(uri, null, null, null, null);
            if (cursor.moveToFirst()) {
                phoneNo = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace("-","").replace(" ","").replace("+62","0");
                inputMsisdn.setText(phoneNo);
            }
        }
    }

    /**
     * The execute arguments arrive in doInBackground as strings[0] to strings[4] in the order
     * kodeAgen, tujuan, produk, pin, pengirim, so the JSON keys below depend on that order.
     */
    private void transaksi(final String kodeAgen, final String tujuan, final String produk, final String pin, final String pengirim) {
        new AsyncTask<String, Void, GenericResp>() {
            ProgressDialog progressDialog;
            // Holds the message of any exception caught in doInBackground; onPostExecute shows it
            // when the result is null.
            String pesanError;
            @Override
            protected void onPreExecute() {
                // Indeterminate progress dialog shown before the request starts; onPostExecute
                // dismisses it on every path.
                progressDialog = ProgressDialog.show(TapcashActivity.this, "transaksi..", "request to server..", true);
            }

            @Override
            protected GenericResp doInBackground(String... strings) {
                try {
                    ApiOkhttp apiOkhttp = new ApiOkhttp();

                    JSONObject jsonObject = new JSONObject();

                    // A failed put is only logged, so the request still goes out with whatever
                    // keys were added before the failure.
                    try {
                        jsonObject.put("kodeagen",strings[0]);
                        jsonObject.put("tujuan", strings[1]);
                        jsonObject.put("produk",strings[2]);
                        jsonObject.put("pin",strings[3]);
                        jsonObject.put("pengirim",strings[4]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String paramData = jsonObject.toString();
                    // Unlike the status update, the first POST argument here is the sender number
                    // (strings[4]). Any exception, including a null response reaching trim() or a
                    // body Gson cannot parse, falls into the catch and yields null.
                    String response = apiOkhttp.POST(strings[4], EndPoints.url("https://203.0.113.10:82/appservicepayment/transaksi/pulsa"), paramData);
                    System.out.println("response:"+response.trim());
                    return new Gson().fromJson(response, GenericResp.class);
                }catch (Exception e){
                    pesanError = e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(GenericResp genericResp) {
                progressDialog.dismiss();
                String rc, respon;
                // Null means the request or parsing threw; the error dialog shows that exception's
                // message.
                if (genericResp==null){
                    messageDialog.createErrorDialog(pesanError).show();
                }else{
                    // A success response must carry "rc" and "respon" in its data map, or
                    // toString() throws on the main thread.
                    if (genericResp.isSuccess()){
                        System.out.println("isSuccess:"+genericResp.getData());
                        System.out.println("startService:");
                        Intent i = null;
                        rc = genericResp.getData().get("rc").toString();
                        respon = genericResp.getData().get("respon").toString();
                        System.out.println("respon:"+respon);

                        // Only rc "01" (compared ignoring case) counts as done: the result screen
                        // gets rc and respon and this activity finishes so Back does not return to
                        // the form. Any other rc shows respon in an error dialog and keeps the
                        // form open.
                        if (rc.equalsIgnoreCase("01")){
                            System.out.println("rc:"+rc);
                            i = new Intent(TapcashActivity.this, ResponPulsaActivity.class);
                            i.putExtra("rc", genericResp.getData().get("rc").toString());
                            i.putExtra("respon", genericResp.getData().get("respon").toString());
                            startActivity(i);
                            finish();
                        }else{
                            messageDialog.createErrorDialog(genericResp.getData().get("respon").toString()).show();
                        }

                    }else{
                        // When the server reports no success, its "error" value is shown as a
                        // short toast.
                        Toast.makeText(TapcashActivity.this, genericResp.getData().get("error").toString(), Toast.LENGTH_SHORT).show();

                    }
                }
            }
        }.execute(kodeAgen, tujuan, produk, pin, pengirim);
    }

    /**
     * Requests the price of one product for one agent; both codes are appended to the query string
     * as they are. The "harga" value from the response replaces the price text; a body without it
     * is only logged, and a network error shows Volley's message in a toast.
     */
    private void getHarga(final String kodeAgen, final String kodeProduk) {
        String url;
        url = EndPoints.url("https://203.0.113.10:82/appservicepayment/request/hargaprodukapps?kodeagen=")+kodeAgen+"&kodeproduk="+kodeProduk;
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("responsegetData:" + response);
                            JSONObject j = new JSONObject(response);
                            String s_harga = j.getString("harga");
                            txt_harga.setText(s_harga);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(TapcashActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Volley GET for the product list. On success the "produk" array goes to getDescription, which
     * also hides the progress bar; on a network error the bar is hidden and an error dialog shown.
     * A body without a "produk" array is only logged, so the progress bar stays visible and the
     * spinner stays empty.
     */
    private void getData() {
        StringRequest stringRequest = new StringRequest(EndPoints.url("https://203.0.113.10:82/appservicepayment/request/getproduktapcash"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("masukresponsegetData:" + response);
                            JSONObject j = new JSONObject(response);
                            result = j.getJSONArray("produk");
                            getDescription(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        messageDialog.createErrorDialog("Gagal terhubung ke server").show();
                    }
                });
        Volley.newRequestQueue(this).add(stringRequest);
    }


    /**
     * Arrays are one slot longer than the server list, with the placeholder at index 0 and product
     * i at i+1. For example, one product gives ["-- pilih produk --", "(keterangan0)"] and ["",
     * kode0]. An entry missing a field is logged and its remaining slots stay null.
     */
    private void getDescription(JSONArray j) {
        //initialize the spinner array
        spinnerNominal = new String[j.length()+1];
        spinnerKode = new String[j.length()+1];

        spinnerNominal[0] = "-- pilih produk --";
        spinnerKode[0] = "";

        //Traversing through all the items in the json array
        for (int i = 0; i < j.length(); i++) {
            try {
                JSONObject json;
                json = j.getJSONObject(i);
                System.out.println("jsonjson:"+json);
                spinnerNominal[i + 1] = "(" + json.getString("keterangan") + ")";
                spinnerKode[i + 1] = json.getString("kode");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //creating spinner
        CustomProdukAdapter adapter = new CustomProdukAdapter(this, spinnerNominal, spinnerKode);
        // Attaching the adapter makes the spinner select row 0, which fires onItemSelected.
        mSpinner.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Android calls this on any touch, key or trackball event in the activity; after the first
     * call the flag stays true for the activity's life.
     */
    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        isUserInteracting = true;
    }
}
