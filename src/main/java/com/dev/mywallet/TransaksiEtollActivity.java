/*
 * Lets a signed-in user pick a product from a server list and submit a transaction for a
 * destination number with a PIN. onCreate resolves the sender's phone number, wires the views and
 * starts getData, whose JSON array getDescription turns into the spinner's parallel label and code
 * arrays. A user-driven spinner choice stores the product code in s_produk and calls getHarga to
 * show that product's harga value. Submit validates the inputs and asks for confirmation;
 * transaksi then posts the order on a background thread. Depending on the reply, it either opens
 * ResponPulsaActivity or shows the server's message.
 */
package com.dev.mywallet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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

public class TransaksiEtollActivity extends AppCompatActivity {
    private EditText PinEditText;
    private Button btn_contact;
    /**
     * Keeps the most recent product array returned by getData, the same array getDescription
     * reads.
     */
    private JSONArray result;
    private ArrayList<String> descProducts;
    private EditText inputMsisdn, inputPin;
    /**
     * s_produk stays null until the user picks a spinner item; it feeds both the confirmation text
     * and transaksi.
     */
    private String username, kodeAgen, s_msisdn, s_pin,urlserver, s_produk;
    private Button btn_submit;
    private createMessageDialog messageDialog;
    private SessionManager session;
    private TextInputLayout inputLayout;
    /**
     * Sender number resolved once in onCreate; the confirmation's Yes handler calls transaksi only
     * when it is longer than 8 characters.
     */
    String phoneNumber;
    private FirebaseAuth mAuth;

    /**
     * spinnerNominal and spinnerKode are parallel arrays sized by getDescription, with index 0
     * holding a placeholder, so a spinner position indexes both.
     */
    String[] spinnerNominal;
    String[] spinnerKode;
    Spinner mSpinner;
    final Context c = this;
    /**
     * Starts false and is set by onUserInteraction, so the selection callback fired when the
     * adapter is first attached is ignored and no harga request is sent before the user touches
     * the screen.
     */
    private boolean isUserInteracting;
    private TextView txt_harga;
    private boolean pindialog;
    private ProgressBar progressBar;
    /**
     * Created lazily by getHarga and reused for every later price lookup.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaksi_etoll);

        messageDialog = new createMessageDialog(this);
        session = new SessionManager(getApplicationContext());
        mAuth = FirebaseAuth.getInstance();

        // For session type "1" with a Firebase user, the sender comes from the Firebase phone
        // number with "+62" replaced by "0", so "+6281234" becomes "081234". Every other case
        // falls back to the phone stored in the session's login.
        if (session.getType().equals("1")) {
            if (mAuth.getCurrentUser() != null) {
                phoneNumber = mAuth.getCurrentUser().getPhoneNumber().replace("+62", "0");
                System.out.println("phoneNumber=" + phoneNumber);
            } else {
                phoneNumber = session.getUserLogin().getPhone();
            }
        } else {
            phoneNumber = session.getUserLogin().getPhone();
        }


        descProducts = new ArrayList<String>();

        // username and kodeAgen are read from stored preferences; username is handed to transaksi
        // as its first argument.
        username = SessionManager.getPreferences(TransaksiEtollActivity.this, "phone");
        kodeAgen = SessionManager.getPreferences(TransaksiEtollActivity.this, "kode_agen");
        // Base address that transaksi appends its transaction path to.
        urlserver = EndPoints.url("https://203.0.113.10:82/appservicepayment");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Saldo E-TOLL");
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
        txt_harga = (TextView) findViewById(R.id.harga);
        inputLayout = (TextInputLayout) findViewById(R.id.input_layout_pin);
        btn_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("resultCodeonClick");
                Intent in = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(in, 1);
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                s_msisdn = inputMsisdn.getText().toString();
                s_pin = inputPin.getText().toString();
                // Position 0 is the placeholder entry, so any value of 0 or below means no product
                // was chosen.
                int i_pro = mSpinner.getSelectedItemPosition();

                System.out.println("i_pro==" + i_pro);

                System.out.println("urlserverurlserver:" + urlserver);
                // Checks run in order: destination length of at least 9, a non-empty PIN, then a
                // real product. Only the first failure is reported, and the confirmation dialog
                // appears only when all three pass.
                if (s_msisdn.length() < 9) {
                    messageDialog.createErrorDialog("Cek Nomor Tujuan").show();
                } else if (s_pin.length() < 1) {
                    messageDialog.createErrorDialog("Cek PIN").show();
                } else if (i_pro <= 0) {
                    messageDialog.createErrorDialog("Pilih Kode Produk").show();
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TransaksiEtollActivity.this);
                    // set title
                    alertDialogBuilder.setTitle("Konfirmasi Transaksi");
                    // set dialog message
                    alertDialogBuilder
                            .setMessage("Anda akan melakukan transaksi " +
                                    s_produk + " dengan nomor tujuan "
                                    + s_msisdn + "?")
                            .setCancelable(true)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    System.out.println("phoneNumberpengirim=" + phoneNumber);
                                    System.out.println("phoneNumberpengirim=" + phoneNumber.length());
                                    // If the sender number has 8 or fewer characters, choosing Yes
                                    // closes the dialog without sending anything.
                                    if (phoneNumber.length() > 8) {
                                        transaksi(username, kodeAgen, s_msisdn, s_produk, s_pin, phoneNumber);
                                    }
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    System.out.println("cancel trx");
                                }
                            });
                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    // show it
                    alertDialog.show();
                }
            }
        });


        mSpinner = (Spinner) findViewById(R.id.spinner);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Without this guard, attaching the adapter in getDescription would trigger a
                // price lookup for the placeholder.
                if (isUserInteracting) {
                    s_produk = spinnerKode[position];
                    // The placeholder hides the PIN field and price; a real product shows the PIN
                    // field and requests its price using the agent code from the session login
                    // rather than the kodeAgen field.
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
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Loads the product list; progressBar stays visible until getDescription or the error
        // listener hides it.
        getData("");
    }




    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Only a confirmed contact pick is handled; a cancelled picker leaves the destination
        // field unchanged.
        if (resultCode == RESULT_OK) {

            Cursor cursor = managedQuery(data.getData(), null, null, null, null);
            if (cursor.moveToFirst()) {

                String phnumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Strips dashes and spaces before swapping the country prefix, so "+62 812-3456"
                // becomes "+628123456" and then "08123456".
                phnumber = phnumber.replace("-", "");
                phnumber = phnumber.replace(" ", "");
                phnumber = phnumber.replace("+62", "0");
                inputMsisdn.setText(phnumber);
            }
        }
    }

    private void getHarga(String kodeAgen, String kodeProduk) {
        // The agent and product codes are appended directly as query parameters to the price
        // endpoint.
        String url = EndPoints.url("https://203.0.113.10:82/appservicepayment/request/hargaprodukapps?kodeagen=") + kodeAgen + "&kodeproduk=" + kodeProduk;
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("responsegetData:" + response);
                            JSONObject jsonObject = new JSONObject(response);
                            // Expects a JSON object with a "harga" string; a parse failure only
                            // prints the stack trace and leaves the previous price text showing.
                            String harga = jsonObject.getString("harga");
                            txt_harga.setText(harga);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows Volley's error message as a short toast.
                Toast.makeText(TransaksiEtollActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // Creating the queue once keeps repeated spinner changes on a single queue.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * The arguments are passed positionally through execute, so object[0] to object[5] are user,
     * agen, tujuan, produk, pin and pengirim in that order; user is not written into the request
     * body.
     */
    private void transaksi(String user, String agen, String tujuan, String produk, String pin, String pengirim) {
        new AsyncTask<String, Void, GenericResp>() {
            ProgressDialog progressDialog;
            String pesanError;

            @Override
            protected void onPreExecute() {
                // The dialog stays up until onPostExecute dismisses it, on success and on failure
                // alike.
                progressDialog = ProgressDialog.show(TransaksiEtollActivity.this, "transaksi..", "request to server..", true);
            }

            @Override
            protected GenericResp doInBackground(String... object) {
                GenericResp response = null;
                ApiOkhttp apiOkhttp;
                try {
                    apiOkhttp = new ApiOkhttp();
                    JSONObject json = new JSONObject();
                    try {
                        json.put("kodeagen", object[1]);
                        json.put("tujuan", object[2]);
                        json.put("produk", object[3]);
                        json.put("pin", object[4]);
                        json.put("pengirim", object[5]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The sender number is passed to ApiOkhttp.POST as its first argument,
                    // alongside the JSON body, and the request goes to the transaction path under
                    // urlserver.
                    String resp = apiOkhttp.POST(object[5], urlserver + "/transaksi/pulsa", json.toString());
                    System.out.println("response:" + resp.trim());
                    Gson gson = new Gson();
                    // Any exception in building, sending or parsing leaves response null and
                    // stores its message in pesanError for onPostExecute to display.
                    response = gson.fromJson(resp, GenericResp.class);
                } catch (Exception e) {
                    pesanError = e.getMessage();
                }
                return response;
            }

            @Override
            protected void onPostExecute(GenericResp result) {
                progressDialog.dismiss();
                // A null result means doInBackground failed, so the stored exception message is
                // shown instead of server data.
                if (result == null) {

                    messageDialog.createErrorDialog(pesanError).show();
                } else {
                    // On success the reply's data map must contain "rc" and "respon". An rc of
                    // "01" (compared case-insensitively) opens ResponPulsaActivity with both
                    // values and finishes this screen, so Back does not return to the form; any
                    // other rc shows respon in an error dialog.
                    if (result.isSuccess()) {
                        System.out.println("isSuccess:" + result.getData());
                        System.out.println("startService:");
                        String rc = result.getData().get("rc").toString();
                        String respon = result.getData().get("respon").toString();
                        System.out.println("respon:" + respon);
                        if (rc.equalsIgnoreCase("01")) {
                            System.out.println("rc:" + rc);
                            Intent intent = new Intent(TransaksiEtollActivity.this, ResponPulsaActivity.class);
                            intent.putExtra("rc", result.getData().get("rc").toString());
                            intent.putExtra("respon", result.getData().get("respon").toString());
                            startActivity(intent);

                            finish();
                        } else {
                            respon = result.getData().get("respon").toString();
                            messageDialog.createErrorDialog(respon).show();
                        }
                    } else {
                        // An unsuccessful reply is expected to carry an "error" entry in its data
                        // map, which is shown as a toast.
                        String pesan = result.getData().get("error").toString();
                        Toast.makeText(TransaksiEtollActivity.this, pesan, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute(user, agen, tujuan, produk, pin, pengirim);
    }


    private void getData(String s) {

        // Fetches the product list; this request uses its own new queue rather than the shared
        // requestQueue.
        String url = EndPoints.url("https://203.0.113.10:82/appservicepayment/request/getproduktoll");
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("masukresponsegetData:" + response);
                            JSONObject jsonObject = new JSONObject(response);
                            // The reply must hold a "produk" array whose elements each have
                            // "keterangan" and "kode" strings.
                            result = jsonObject.getJSONArray("produk");
                            getDescription(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // On a connection failure the spinner never gets an adapter, so the submit button
                // keeps failing the product check.
                messageDialog.createErrorDialog("Gagal terhubung ke server").show();
            }
        });
        Volley.newRequestQueue(this).add(stringRequest);
    }

    private void getDescription(JSONArray j) {
        // One extra slot is reserved for the placeholder, so 3 products give arrays of length 4
        // with the products at indices 1 to 3.
        int panjang = 1 + j.length();
        spinnerNominal = new String[panjang];
        spinnerKode = new String[panjang];
        spinnerNominal[0] = "-- pilih produk --";
        spinnerKode[0] = "";
        //Traversing through all the items in the json array
        for (int i = 0; i < j.length(); i++) {
            try {
                //Getting json object
                JSONObject json = j.getJSONObject(i);
                System.out.println("jsonjson:" + json);
                //Adding the product description and code to the spinner arrays
                spinnerNominal[i + 1] = "(" + json.getString("keterangan") + ")";
                spinnerKode[i + 1] = json.getString("kode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        CustomProdukAdapter customAdapter = new CustomProdukAdapter(TransaksiEtollActivity.this, spinnerNominal, spinnerKode);
        // Attaching the adapter fires an initial selection callback, which the isUserInteracting
        // guard filters out.
        mSpinner.setAdapter(customAdapter);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Set on the first touch or key press and never reset, so every later spinner selection is
        // treated as user-driven.
        isUserInteracting = true;
    }
}
