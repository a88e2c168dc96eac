/*
 * Lets the user buy a wallet product. It loads the products for the wallet named in the launching
 * intent, shows the price of the chosen product, and posts a purchase for a target number.
 * onCreate works out the sender phone and agent code, wires the contact picker, the submit button
 * and the spinner, and then starts getData. getData fills the parallel spinnerNominal and
 * spinnerKode arrays through getDescription. Picking a spinner entry sets s_produk to that
 * product's code and calls getHarga. Submit checks the input, asks for confirmation and runs
 * transaksi on a background thread; reply code 01 opens ResponPulsaActivity and closes this
 * screen.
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

public class TransaksiOvo extends AppCompatActivity{

    Spinner mSpinner;
    private EditText inputMsisdn,inputPin;
    private Button btn_contact,btn_submit;
    private String s_msisdn,s_pin;
    private TextView txt_harga;
    /**
     * Starts as the intent's title extra, which is used for the toolbar and the product-list URL.
     * Once the user picks a spinner entry, it holds that entry's product code, and the
     * confirmation text and transaksi use that code.
     */
    private String s_produk;
    /**
     * Both values are read from stored preferences in onCreate. transaksi sends kodeAgen, but
     * getHarga takes the agent code from the session user instead.
     */
    private String kodeAgen,username;
    private ProgressBar progressBar;
    private JSONArray result;
    private ArrayList<String> descProducts;
    final Context c = this;
    private FirebaseAuth mAuth;
    private SessionManager session;
    /**
     * Sender phone, sent as pengirim. The Yes handler calls transaksi only when this is longer
     * than 8 characters, so a shorter value makes Yes do nothing.
     */
    String phoneNumber;

    /**
     * Parallel to spinnerNominal. Index 0 is an empty code for the placeholder row and index i+1
     * holds the code of the i-th product from the server, so a spinner position indexes straight
     * into this array.
     */
    String[] spinnerKode;
    String[] spinnerNominal;
    /**
     * Set by onUserInteraction. Android calls onItemSelected when an adapter is first set; until
     * the user has touched the screen that call is ignored, so no price request is made for the
     * placeholder.
     */
    private boolean isUserInteracting;
    private TextInputLayout inputLayout;
    private  createMessageDialog messageDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaksi_ovo);

        messageDialog= new createMessageDialog(TransaksiOvo.this);

        session=new SessionManager(getApplicationContext());
        mAuth = FirebaseAuth.getInstance();
        // With session type "1" and a signed-in Firebase user, the Firebase phone is used with +62
        // turned into 0 (for example +628123456789 becomes 08123456789). Every other case falls
        // back to the phone stored for the session user.
        if(session.getType().equals("1")) {
            if (mAuth.getCurrentUser() != null) {
                phoneNumber = mAuth.getCurrentUser().getPhoneNumber().replace("+62","0");
            }
            else
                phoneNumber=session.getUserLogin().getPhone();
        }
        else
            phoneNumber=session.getUserLogin().getPhone();

        descProducts = new ArrayList<>();
        username= SessionManager.getPreferences(TransaksiOvo.this,"phone");
        kodeAgen=SessionManager.getPreferences(TransaksiOvo.this,"kode_agen");

        // The title extra names the wallet. It is shown in the toolbar and is also the suffix of
        // the product-list URL in getData.
        s_produk=getIntent().getStringExtra("title");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Saldo "+s_produk);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        inputMsisdn = (EditText) findViewById(R.id.msisdn);
        inputPin = (EditText) findViewById(R.id.pin);
        btn_contact = (Button) findViewById(R.id.btn_contact);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        txt_harga=(TextView) findViewById(R.id.harga);
        inputLayout=(TextInputLayout) findViewById(R.id.input_layout_pin);

        btn_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("resultCodeonClick");
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                // Request code 1. onActivityResult does not check the request code and acts on any
                // result that is RESULT_OK.
                startActivityForResult(intent, 1);
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                s_msisdn = inputMsisdn.getText().toString();
                s_pin = inputPin.getText().toString();
              final   int selectedPosition = mSpinner.getSelectedItemPosition();
                // Checks run in order and only the first failure is shown: a target shorter than 9
                // characters, then an empty PIN, then no product (position 0 is the placeholder
                // and -1 means no selection).
                if (s_msisdn.length() < 9) {
                     messageDialog.createErrorDialog("Cek Nomor Tujuan").show();
                } else if (s_pin.length() < 1) {
                    messageDialog.createErrorDialog("Cek PIN").show();
                }else if (selectedPosition <= 0) {
                    messageDialog.createErrorDialog("Pilih Kode Produk").show();
            }else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(TransaksiOvo.this);
                    builder.setTitle("Konfirmasi Transaksi");
                    builder.setMessage("Anda akan melakukan transaksi " + s_produk + " dengan nomor tujuan " + s_msisdn + "?");
                    builder.setCancelable(true);
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Silently skips the purchase if the sender phone resolved in onCreate
                            // has 8 characters or fewer.
                            if (phoneNumber.length()>8) {

                                transaksi(username, kodeAgen, s_msisdn, s_produk,s_pin, phoneNumber);
                            }
                        }
                    });

                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            System.out.println("cancel trx");
                        }
                    });

                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }
            }
        });

        mSpinner = (Spinner) findViewById(R.id.spinner);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (isUserInteracting) {
                    // The position indexes spinnerKode directly because both arrays share the
                    // placeholder offset. Position 0 yields the empty code and hides the PIN field
                    // and the price.
                    s_produk = spinnerKode[position];
                    int selectedItemPosition = mSpinner.getSelectedItemPosition();
                    if(selectedItemPosition <= 0){
                        inputLayout.setVisibility(View.INVISIBLE);
                        txt_harga.setVisibility(View.INVISIBLE);
                    }else {
                        inputLayout.setVisibility(View.VISIBLE);
                        // The price view is made visible at once, before the reply arrives to fill
                        // it. The agent code comes from the session user.
                        getHarga(session.getUserLogin().getKode_agen(),s_produk);
                        txt_harga.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The product list is requested with the intent title, before any selection can replace
        // s_produk.
        getData(s_produk);
    }
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Only a RESULT_OK pick is handled. Dashes and spaces are removed and +62 becomes 0, so
        // "+62 812-3456" turns into "+628123456" and then "08123456".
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
     * Fetches the product list for one wallet name with a Volley GET and expects a JSON object
     * holding a produk array, which getDescription turns into spinner entries. A JSON error is
     * only printed. A network error hides the progress bar and shows a connection error dialog.
     */
    private void getData(String produk) {
        String url = EndPoints.url("https://203.0.113.10:82/appservicepayment/request/getprodukwallet/") + produk;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    result = object.getJSONArray("produk");
                    getDescription(result);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                messageDialog.createErrorDialog("Gagal terhubung ke server").show();
            }
        });

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Sizes both arrays one larger than the reply, so 3 products give 4 slots: the placeholder at
     * 0 and products at 1 to 3. Labels are the keterangan text in parentheses. An item that fails
     * to parse leaves its two slots null. The progress bar is hidden once the adapter is set.
     */
    private void getDescription(JSONArray j) {
        // index 0 holds the placeholder entry, products start at index 1
        spinnerNominal = new String[j.length() + 1];
        spinnerKode = new String[j.length() + 1];

        spinnerNominal[0] = "-- pilih produk --";
        spinnerKode[0] = "";
        for (int i = 0; i < j.length(); i++) {
            try {
                JSONObject json = j.getJSONObject(i);
                spinnerNominal[i + 1] = "("+json.getString("keterangan")+")";
                spinnerKode[i + 1] = json.getString("kode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        CustomProdukAdapter customAdapter = new CustomProdukAdapter(this, spinnerNominal, spinnerKode);
        mSpinner.setAdapter(customAdapter);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Requests one product's price for one agent, with kodeagen and kodeproduk as query
     * parameters. The reply's harga string goes into txt_harga, and a failure shows the Volley
     * error message as a toast.
     */
    private void getHarga(String kodeagen, String kodeproduk) {

        String url = EndPoints.url("https://203.0.113.10:82/appservicepayment/request/hargaprodukapps") + "?kodeagen=" + kodeagen + "&kodeproduk=" + kodeproduk;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.println("responsegetData:" + response);

                    JSONObject object = new JSONObject(response);
                    String harga = object.getString("harga");
                    txt_harga.setText(harga);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(TransaksiOvo.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        isUserInteracting = true;
    }
    /**
     * Runs the purchase as an AsyncTask. onPreExecute shows a progress dialog; doInBackground
     * posts a JSON body and parses the reply with Gson; onPostExecute dismisses the dialog and
     * acts on the result. The six arguments arrive in strings in call order, so strings[0] is
     * username, which the body leaves out.
     */
    private void transaksi(String username, String kodeagen, String tujuan, String produk, String pin, String hpPengirim) {

        new AsyncTask<String, Void, GenericResp>() {

            ProgressDialog progressDialog;
            // Set only when doInBackground throws. A null result then shows this message.
            String pesanError;

            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(TransaksiOvo.this, "transaksi..", "request to server..", true);
            }

            @Override
            protected GenericResp doInBackground(String... strings) {
                try {
                    ApiOkhttp apiOkhttp = new ApiOkhttp();
                    JSONObject js = new JSONObject();
                    try {
                        // Indexes follow the execute call: 1 is the agent code, 2 the target, 3
                        // the product code, 4 the PIN and 5 the sender phone.
                        js.put("kodeagen", strings[1]);
                        js.put("tujuan", strings[2]);
                        js.put("produk", strings[3]);
                        js.put("pin", strings[4]);
                        js.put("pengirim", strings[5]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The sender phone is passed as the first argument to ApiOkhttp.POST, along
                    // with the endpoint and the JSON body.
                    String response = apiOkhttp.POST(strings[5], EndPoints.url("https://203.0.113.10:82/appservicepayment/transaksi/pulsa"), js.toString());
                    Gson gson = new Gson();
                    return gson.fromJson(response, GenericResp.class);

                } catch (Exception e) {
                    pesanError = e.getMessage();
                }

                return null;
            }

            @Override
            protected void onPostExecute(GenericResp genericResp) {
                progressDialog.dismiss();

                // A null result means the request or the Gson parse threw.
                if (genericResp == null)
                    messageDialog.createErrorDialog(pesanError).show();
                else if (genericResp.isSuccess()) {
                    System.out.println("isSuccess:" + genericResp.getData());
                    System.out.println("startService:");
                    String rc = genericResp.getData().get("rc").toString();

                    System.out.println("respon:" + genericResp.getData().get("respon").toString());
                    // Only reply code 01 (any letter case) counts as a completed purchase. It
                    // forwards rc and respon and finishes this screen. Any other code shows respon
                    // in an error dialog.
                    if (rc.equalsIgnoreCase("01")) {
                        System.out.println("rc:" + rc);
                        Intent i = new Intent(TransaksiOvo.this, ResponPulsaActivity.class);
                        i.putExtra("rc", genericResp.getData().get("rc").toString());
                        i.putExtra("respon",genericResp.getData().get("respon").toString());

                        startActivity(i);
                        finish();
                    } else {
                        messageDialog.createErrorDialog(genericResp.getData().get("respon").toString()).show();
                    }
                } else {
                    // When isSuccess is false, the error entry of the data map is shown as a
                    // toast.
                    Toast.makeText(TransaksiOvo.this, genericResp.getData().get("error").toString(), Toast.LENGTH_SHORT).show();
                }

            }
        }.execute(username, kodeagen, tujuan, produk, pin, hpPengirim);

    }
}
