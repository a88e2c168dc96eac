/*
 * Runs a wallet top-up purchase screen. It loads the product list from the server into a spinner
 * and shows the price of the chosen product. The destination number can be typed or filled from a
 * picked contact, and after a confirmation dialog the purchase is posted with the PIN. getData
 * hands the "produk" array to getDescription, which fills the parallel spinnerNominal and
 * spinnerKode arrays. A spinner selection copies spinnerKode into s_produk, which both getHarga
 * and the submit handler read. transaksi runs in the background and then either opens a result
 * screen or shows the server's message.
 */
package com.dev.mywallet;

import android.app.ProgressDialog;
import android.content.Context;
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

import com.android.volley.RequestQueue;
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
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the screen's state in fields: form input, the product arrays, the server base URL and the
 * sender number resolved in onCreate.
 */
public class TransaksiGopay extends AppCompatActivity {
    Spinner mSpinner;
    private EditText inputMsisdn, inputPin;
    private Button btn_contact, btn_submit;
    /**
     * Parallel arrays of length product count plus one: index 0 is the placeholder entry with an
     * empty code, and product i sits at i+1 in both.
     */
    String[] spinnerNominal, spinnerKode;
    /**
     * s_produk changes only through spinner selections after user interaction; s_msisdn and s_pin
     * are read from the inputs on each submit.
     */
    private String s_produk, s_msisdn, s_pin;
    private TextView txt_harga;
    private TextInputLayout inputLayout;
    /**
     * Stays false until onUserInteraction, so the spinner's initial automatic selection is not
     * treated as a product choice.
     */
    private boolean isUserInteracting;
    private String username;
    private String kodeAgen;
    private String urlserver;
    private createMessageDialog messageDialog;
    private JSONArray result;
    private ArrayList<String> descProducts;
    final Context c = this;
    private ProgressBar progressBar;
    private FirebaseAuth mAuth;
    private SessionManager session;
    /**
     * The sender number sent with a purchase; it is resolved once in onCreate and checked for
     * length before sending.
     */
    String phoneNumber;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaksi_gopay);
        messageDialog = new createMessageDialog(this);
        session = new SessionManager(getApplicationContext());
        mAuth = FirebaseAuth.getInstance();
        // Only session type "1" with a signed-in Firebase user uses the Firebase phone number,
        // with "+62" rewritten to a leading 0, e.g. "+6281234567" becomes "081234567"; every other
        // case uses the stored login phone.
        if (session.getType().equals("1")){
            if (mAuth.getCurrentUser()!=null) {
                phoneNumber = mAuth.getCurrentUser().getPhoneNumber().replace("+62","0");
                System.out.println("phoneNumber="+phoneNumber);
            }else{
                phoneNumber = session.getUserLogin().getPhone();
            }
        }else{
            phoneNumber = session.getUserLogin().getPhone();
        }
        descProducts = new ArrayList<>();
        // Read from stored preferences under the keys "phone" and "kode_agen"; both are passed to
        // transaksi on confirmation.
        username = SessionManager.getPreferences(TransaksiGopay.this,"phone");
        kodeAgen = SessionManager.getPreferences(TransaksiGopay.this,"kode_agen");
        // Base URL shared by the price, purchase and product-list requests, which each append
        // their own path.
        urlserver = EndPoints.url("https://203.0.113.10:82/appservicepayment");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Saldo Go-Pay");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        progressBar = findViewById(R.id.progressBar);
        inputMsisdn = (EditText)findViewById(R.id.msisdn) ;
        inputPin = (EditText)findViewById(R.id.pin) ;
        btn_contact = (Button) findViewById(R.id.btn_contact);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        txt_harga = (TextView) findViewById(R.id.harga);
        inputLayout = (TextInputLayout)findViewById(R.id.input_layout_pin);
        //Event OnClick Button Contact
        btn_contact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("resultCodeonClick");
                // Opens the system phone-number picker; the chosen contact comes back through
                // onActivityResult.
                Intent i = new Intent(Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(i, 1);
            }

        });
        //Event OnClick Button Submit
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                s_msisdn = inputMsisdn.getText().toString();
                s_pin = inputPin.getText().toString();
                int i_pro = mSpinner.getSelectedItemPosition();
                System.out.println("i_pro=="+i_pro);
                System.out.println("urlserverurlserver:"+urlserver);
                // Checks run in order and only the first failure is shown: destination shorter
                // than 9 characters (e.g. "08123456"), empty PIN, then a position of 0 or less.
                // That covers the placeholder at 0 and -1 when the list has not loaded and nothing
                // is selected.
                if (s_msisdn.length()<9){
                    messageDialog.createErrorDialog("Cek Nomor Tujuan").show();
                }
                else if (s_pin.length()<1){
                    messageDialog.createErrorDialog("Cek PIN").show();
                }
                else if (i_pro<=0){
                    messageDialog.createErrorDialog("Pilih Kode Produk").show();
                }else{

                    AlertDialog.Builder builder = new AlertDialog.Builder(TransaksiGopay.this);
                    builder.setTitle("Konfirmasi Transaksi");
                    // s_produk holds the product code from spinnerKode, not the displayed
                    // description.
                    builder.setMessage("Anda akan melakukan transaksi " + s_produk + " dengan nomor tujuan "+s_msisdn+"?");
                    builder.setCancelable(true);

                    builder.setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    System.out.println("phoneNumberpengirim="+phoneNumber);
                                    System.out.println("phoneNumberpengirim="+phoneNumber.length());
                                    // The purchase is sent only when the sender number has more
                                    // than 8 characters; otherwise pressing Yes just closes the
                                    // dialog.
                                    if (phoneNumber.length()>8) {
                                        transaksi(username, kodeAgen, s_msisdn, s_produk, s_pin, phoneNumber);
                                    }
                                }
                            });

                    builder.setNegativeButton(
                            "No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    System.out.println("cancel trx");
                                }
                            });
                    AlertDialog alertD = builder.create();

                    alertD.show();
                }
            }
        });
        
        mSpinner = (Spinner) findViewById(R.id.spinner);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Position 0 maps to the empty placeholder code in spinnerKode.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // React only to selections made by the user
                if(isUserInteracting) {
                    s_produk = spinnerKode[position];
                    // The placeholder hides the PIN field and price. A real product shows the PIN
                    // field and requests its price using the agent code from the session login
                    // object, not the kodeAgen field.
                    if (mSpinner.getSelectedItemPosition() <= 0) {
                        inputLayout.setVisibility(View.INVISIBLE);
                        txt_harga.setVisibility(View.INVISIBLE);
                    } else {
                        inputLayout.setVisibility(View.VISIBLE);
                        getHarga(session.getUserLogin().getKode_agen(), s_produk);
                        txt_harga.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Starts the asynchronous product load; the spinner has no adapter until the response
        // reaches getDescription.
        getData("");
    }


    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Uri contactData = data.getData();
            Cursor c = managedQuery(contactData, null, null, null, null);
            if (c.moveToFirst()) {
                String phone = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phone = phone.replace("-", "");
                phone = phone.replace(" ", "");
                phone = phone.replace("+62", "0");
                inputMsisdn.setText(phone);
            }
        }
    }

    /**
     * Sends a GET with agent and product codes as query parameters and writes the response's
     * "harga" string into txt_harga. A JSON error only prints a stack trace, leaving the previous
     * price shown; a network error shows a toast. Each call creates a new request queue.
     */
    private void getHarga(String kodeAgen, String kodeProduk){
        final String url = urlserver+"/request/hargaprodukapps?kodeagen="+kodeAgen+"&kodeproduk="+kodeProduk;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.println("responsegetData:"+response);
                    JSONObject jObj = new JSONObject(response);
                    String harga = jObj.getString("harga");
                    txt_harga.setText(harga);

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(TransaksiGopay.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }



    private void transaksi(String username, String kodeAgen, String tujuan, String produk, String pin, String pengirim){
        // Receives its arguments by position: 0 username, 1 agent code, 2 destination, 3 product,
        // 4 PIN, 5 sender. The JSON body uses indexes 1 to 5.
        new AsyncTask<String, Void, GenericResp>() {
            ProgressDialog progressDialog;
            String pesanError;

            @Override
            protected void onPreExecute() {
                // Non-cancelable progress dialog shown on the UI thread while the request runs.
                progressDialog = ProgressDialog.show(TransaksiGopay.this,
                        "transaksi..","request to server..",true);
            }

            @Override
            protected GenericResp doInBackground(String... params) {
                try {
                    ApiOkhttp apiOkhttp = new ApiOkhttp();
                    JSONObject json = new JSONObject();

                    try {
                        json.put("kodeagen", params[1]);
                        json.put("tujuan", params[2]);
                        json.put("produk", params[3]);
                        json.put("pin", params[4]);
                        json.put("pengirim", params[5]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String urlTrx = urlserver+"/transaksi/pulsa";
                    // The sender number is passed to the POST call as its first argument as well
                    // as inside the JSON body.
                    String response = apiOkhttp.POST(params[5],urlTrx,json.toString());
                    System.out.println("response:"+response.trim());
                    Gson gson = new Gson();
                    // Any exception here, from the request or from parsing, is stored in
                    // pesanError and null is returned, so onPostExecute shows that message in an
                    // error dialog.
                    return gson.fromJson(response,GenericResp.class);
                }catch (Exception e){
                    pesanError = e.getMessage();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GenericResp genericResp) {
                // Dismissed first so every outcome below, error or success, replaces the progress
                // dialog.
                progressDialog.dismiss();
                if (genericResp == null){
                        messageDialog.createErrorDialog(pesanError).show();
                }else{
                    if (genericResp.isSuccess())
                    {
                        System.out.println("isSuccess:"+genericResp.getData());
                        System.out.println("startService:");
                        String rc  = genericResp.getData().get("rc").toString();
                        System.out.println("respon:"+genericResp.getData().get("respon").toString());
                        // Response code "01", compared case-insensitively, opens
                        // ResponPulsaActivity with the rc and respon extras and finishes this
                        // screen, so Back does not return to the form. Any other code shows the
                        // respon text in an error dialog.
                        if (rc.equalsIgnoreCase("01")){
                            System.out.println("rc:"+rc);
                            Intent i = new Intent(TransaksiGopay.this, ResponPulsaActivity.class);
                            i.putExtra("rc",genericResp.getData().get("rc").toString());
                            i.putExtra("respon",genericResp.getData().get("respon").toString());
                            startActivity(i);
                            finish();
                        }else {
                            messageDialog.createErrorDialog(genericResp.getData().get("respon").toString()).show();
                        }

                    }else{
                        // When isSuccess is false the message comes from the "error" key of the
                        // response data.
                        Toast.makeText(TransaksiGopay.this, genericResp.getData().get("error").toString(), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }.execute(username,kodeAgen,tujuan,produk,pin,pengirim);
    }

    private void getData(String data) {
        //Creating a string request
        final String URL = urlserver+"/request/getprodukgopay";
        // On success the "produk" array is stored in result and passed to getDescription, which
        // also hides the progress bar. A body that fails to parse only prints a stack trace. A
        // network error hides the progress bar and shows a connection error dialog.
        StringRequest stringRequest = new StringRequest(URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("masukresponsegetData:"+response);
                            JSONObject j = null;
                            j = new JSONObject(response);

                            //Storing the Array of JSON String to our JSON Array
                            result = j.getJSONArray("produk");

                            //Filling the spinner with the products from the JSON Array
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

        //Creating a request queue
        RequestQueue requestQueue = Volley.newRequestQueue(this);


        //Adding request to the queue
        requestQueue.add(stringRequest);
    }

    private void getDescription(JSONArray j){
        //Traversing through all the items in the json array
        spinnerNominal = new String[j.length()+1];
        // With 3 products both arrays get 4 slots: slot 0 is the placeholder and product i is
        // written at i+1.
        spinnerKode = new String[j.length()+1];
        spinnerNominal[0] = "-- pilih produk --";
        spinnerKode[0] = "";
        for(int i=0;i<j.length();i++){
            try {
                //Getting json object
                JSONObject json = j.getJSONObject(i);
                System.out.println("jsonjson:"+json);
                // Descriptions are wrapped in parentheses; an item that fails to parse leaves its
                // slots null but still occupies a position.
                spinnerNominal[i+1] = "(" + json.getString("keterangan") + ")";
                spinnerKode[i+1] =  json.getString("kode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //Setting adapter to show the items in the spinner
        CustomProdukAdapter adapter = new CustomProdukAdapter(TransaksiGopay.this, spinnerNominal,spinnerKode);
        // The adapter gets both arrays, so positions in the spinner line up with indexes in
        // spinnerKode.
        mSpinner.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);

    }

    //this is where you set the boolean in an interaction
    //basically, we wait until the user comes to the spinner
    //set boolean to true, then react to onItemSelected
    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
        // Android calls this on touch, key and trackball events sent to the activity; once set,
        // the flag stays true and every later spinner selection is handled.
        isUserInteracting = true;
    }

}
