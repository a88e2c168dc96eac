/*
 * Screen for buying a game voucher or similar product. On start it picks the sender phone number,
 * loads a product list from the server and fills a spinner. Spinner positions map to product codes
 * through two parallel arrays. Choosing a real product shows the PIN field and fetches that
 * product's price. Submit checks the destination number, PIN and selection, asks for confirmation,
 * then posts the transaction in the background. The response code decides between a result screen,
 * a warning dialog or a toast. The spinner listener stores the chosen code in s_produk, which the
 * submit handler reads.
 */
package com.dev.mywallet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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

/**
 * Activity holding the purchase form; most of its work happens in listeners wired up in onCreate
 * and in Volley and AsyncTask callbacks on the UI thread.
 */
public class TransaksiGoActivity extends AppCompatActivity {


    private ArrayList<String> descProducts;
    private ProgressBar  progressBar ;
    /**
     * s_msisdn and s_pin are captured when Submit is pressed; s_produk is written only by the
     * spinner listener, so it stays null until the user has picked an item.
     */
    private String s_msisdn, s_pin, s_produk;
    private SessionManager session;
    private FirebaseAuth mAuth;
    private String kodeAgen,username;
    /**
     * pindialog comes from the "pin_switch" preference; isUserInteracting turns true on the first
     * user interaction and gates the spinner listener.
     */
    private boolean pindialog,isUserInteracting;
    private EditText inputMsisdn,inputPin, PinEditText;
    private TextInputLayout inputLayout;
    private Button btn_contact, btn_submit;
    Spinner mSpinner;
    private TextView txt_harga;
    /**
     * Sender number chosen in onCreate; it is sent as "pengirim" and also passed as the first
     * argument of ApiOkhttp.POST.
     */
    String phoneNumber;
    /**
     * Product array from the latest getData response.
     */
    private JSONArray result;
    private String urlserver;
    /**
     * Created lazily by getHarga and reused for every price lookup; getData builds its own local
     * queue instead.
     */
    private RequestQueue requestQueue;
            /**
             * Parallel arrays: index 0 is the placeholder entry and index i+1 is the i-th product,
             * so three products give arrays of length 4.
             */
            String[] spinnerNominal;
    String[] spinnerKode;

    final Context c = this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaksi_go);

        session = new SessionManager(getApplicationContext());

        mAuth = FirebaseAuth.getInstance();

        // For type "1" the Firebase phone number is preferred, with "+62" turned into a leading
        // "0" (e.g. "+6281234" becomes "081234"); otherwise the number stored in the session is
        // used.
        if(session.getType().equals("1")) {
            if (mAuth.getCurrentUser() !=null){
                phoneNumber =  mAuth.getCurrentUser().getPhoneNumber().replace("+62", "0");
                System.out.println("phoneNumber="+phoneNumber);
            }else {
                phoneNumber = session.getUserLogin().getPhone();
            }
        }else {
            phoneNumber = session.getUserLogin().getPhone();
        }

        descProducts = new ArrayList<String>();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // "NULL" is the default when the preference is absent, and it is replaced by the fixed
        // endpoint just below.
        urlserver = sharedPreferences.getString("prefUrl", "NULL");
        pindialog = sharedPreferences.getBoolean("pin_switch",false);
        // These preference values feed transaksi; the price lookup uses the agent code from the
        // session login instead.
        username = SessionManager.getPreferences(this,"phone");
        kodeAgen = SessionManager.getPreferences(this,"kode_agen");
        if( urlserver.equalsIgnoreCase("NULL")){
            urlserver= EndPoints.url("https://203.0.113.41:82/appservicepayment");
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was set as the action bar on
        // the previous line.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Game Online & Lain-lain");

        // set Navigation toolbar dan ketika menu navigasi di klik
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressBar  = (ProgressBar) findViewById( R.id.progressBar );
        inputMsisdn = (EditText) findViewById(R.id.msisdn);
        inputPin = (EditText) findViewById(R.id.pin);
        btn_contact = (Button) findViewById(R.id.btn_contact);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        txt_harga = (TextView) findViewById(R.id.harga);
        inputLayout = (TextInputLayout) findViewById(R.id.input_layout_pin);


        btn_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                System.out.println("resultCodeonClick");
                // Opens the phone-number picker with request code 1; onActivityResult does not
                // check the request code.
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(contactPickerIntent, 1);
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                s_msisdn = inputMsisdn.getText().toString();
                s_pin = inputPin.getText().toString();

                // mSpinner is assigned later in onCreate, but this runs only on a click after
                // onCreate has finished, so it is set by then.
                int i_pro = mSpinner.getSelectedItemPosition();
                System.out.println("i_pro==" + i_pro);
                System.out.println("urlserverurlserver:" + urlserver);
                // Checks run in order and only the first failure is shown; e.g. "0812345" (7
                // characters) fails here before the PIN is looked at.
                if(s_msisdn.length() < 9){
                    createResponDialog("Cek Nomor Tujuan").show();
                }else if(s_pin.length() < 1){
                    createResponDialog("Cek PIN").show();
                }else if(i_pro <= 0){
                    createResponDialog("Pilih Kode Produk").show();
                } else {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TransaksiGoActivity.this);
                    alertDialogBuilder.setTitle("Konfirmasi Transaksi");
                    alertDialogBuilder
                            .setMessage("Anda akan melakukan transaksi " + s_produk + " dengan nomor tujuan " + s_msisdn + "?")
                            .setCancelable(true)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    System.out.println("phoneNumberpengirim=" + phoneNumber);

                                    System.out.println("phoneNumberpengirim=" + phoneNumber.length());
                                    // The sender number must be longer than 8 characters;
                                    // otherwise pressing Yes does nothing.
                                    if (phoneNumber.length() > 8) {
                                        // Argument order matters: transaksi hands them to execute,
                                        // and doInBackground reads them as params[0] to params[5].
                                        transaksi(username, kodeAgen, s_msisdn, s_produk, s_pin, phoneNumber);
                                    }

                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    System.out.println("cancel trx");
                                }
                            })
                    ;
                    alertDialogBuilder.create().show();
                }

            }
        });


        mSpinner = (Spinner) findViewById(R.id.spinner);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Setting the adapter makes the spinner report position 0 without any touch; the
                // flag keeps that from running the logic until the user has interacted.
                if(isUserInteracting) {


                    s_produk = spinnerKode[position];


                    // The placeholder hides the PIN layout and price; a real product shows both
                    // and starts an asynchronous price request that fills txt_harga later.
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
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        // Starts the product load; the spinner stays empty and the progress bar visible until the
        // response arrives.
        getData("");


    }

    /**
     * Builds a GET query by appending the agent and product codes, then shows the "harga" string
     * from the JSON reply. A parse failure is only printed, and a network error shows the Volley
     * message as a toast.
     */
    private void getHarga( String kodeAgen, String kodeProduk) {
        String URL = EndPoints.url("https://203.0.113.41:82/appservicepayment/request/hargaprodukapps?kodeagen=")+kodeAgen+"&kodeproduk="+kodeProduk;
        StringRequest stringRequest = new StringRequest(URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.println("responsegetData:"+response);
                    JSONObject jsonObject = new JSONObject(response);
                    String harga = jsonObject.getString("harga");

                    txt_harga.setText(harga);



                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(TransaksiGoActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // One queue is kept for all price lookups instead of creating one per request.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Only RESULT_OK is handled, so a cancelled pick leaves the field unchanged. The first row's
     * number loses dashes and spaces and "+62" becomes "0": "+62 812-3456" → "+628123456" →
     * "08123456".
     */
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        System.out.println("resultCode:"+resultCode);
        if (resultCode == RESULT_OK) {

            Uri contactData = data.getData();
            // managedQuery lets the activity manage the cursor's lifecycle.
            Cursor c =  managedQuery(contactData, null, null, null, null);
            if (c.moveToFirst()) {
                String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace("-", "").replace(" ", "").replace("+62", "0");

                inputMsisdn.setText(number);
            }

        }
    }



    /**
     * Builds a titleless dialog with a transparent background that shows the message; the close
     * button dismisses it, and callers must call show themselves.
     */
    private Dialog createResponDialog(String message)
    {
        final Dialog dialog = new Dialog(this);
        // requestFeature has to run before setContentView, because Android rejects window features
        // requested after content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_error_custom);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView msg = (TextView) dialog.findViewById(R.id.message);
        msg.setText(message);

        dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        return dialog;
    }


    /**
     * Same construction as createResponDialog with a different layout. Its positive button
     * dismisses the dialog and opens DepositTopupActivity with fixed "rc" and "respon" extras.
     */
    private Dialog createWarningDialog(String message)
    {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_warning_custom);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView msg = (TextView) dialog.findViewById(R.id.message);
        msg.setText(message);

        dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();

                Intent intent = new Intent(getApplicationContext(),DepositTopupActivity.class);
                intent.putExtra("rc", "jj");
                intent.putExtra("respon", "bbb");
                startActivity(intent);
            }
        });
        dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        return dialog;
    }


    /**
     * Runs the purchase request off the UI thread. onPreExecute shows an indeterminate progress
     * dialog and doInBackground posts JSON and parses the reply. onPostExecute closes the dialog
     * and routes on the outcome.
     */
    private void transaksi(final String username, final String kodeAgen, final String tujuan, final String produk, final String pin, final String pengirim ) {

        new AsyncTask<String,Void,GenericResp>() {
            ProgressDialog pDialog;
            // Set on the background thread when an exception occurs and read in onPostExecute on
            // the UI thread when the result is null.
            String pesanError;
            @Override
            protected void onPreExecute() {
                pDialog = ProgressDialog.show(TransaksiGoActivity.this, "transaksi..", "request to server..", true);
            }
            @Override
            protected GenericResp doInBackground(String... params) {

                try {


                    String resultPost;
                    ApiOkhttp apiOkhttp = new ApiOkhttp();
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("kodeagen", params[1]);
                        jsonObj.put("tujuan", params[2]);
                        jsonObj.put("produk",  params[3]);
                        jsonObj.put("pin", params[4]);
                        jsonObj.put("pengirim", params[5]);
                    } catch (JSONException e) {
                        // A failed put is only logged, and the request is still sent with whatever
                        // fields were added.
                        e.printStackTrace();
                    }

                    // urlserver is either the "prefUrl" preference or the fallback set in
                    // onCreate.
                    String URL = urlserver + "/transaksi/pulsa";
                    resultPost = ApiOkhttp.POST(params[5], URL, jsonObj.toString());
                    System.out.println("response:"+resultPost.trim());
                    Gson gson = new Gson();
                    // Gson maps the reply onto GenericResp; any exception in this block, whether
                    // from the network or from parsing, is caught below.
                    return gson.fromJson(resultPost, GenericResp.class);
                } catch (Exception e) {
                    pesanError = e.getMessage();
                    // A null result is the failure signal that onPostExecute checks, with the
                    // exception message kept in pesanError.
                    return null;
                }


            }

            @Override
            protected void onPostExecute(GenericResp result) {

                // Dismissed before branching so the progress dialog closes on every path.
                pDialog.dismiss();
                if(result == null){
                    createResponDialog(pesanError).show();

                }else{
                    if(result.isSuccess()){
                        System.out.println("isSuccess:"+ result.getData());

                        System.out.println("startService:");

                        String rc = result.getData().get("rc").toString();
                        String respon = result.getData().get("respon").toString();
                        System.out.println("respon:"+respon);

                        // Only rc "01" (case-insensitive) opens ResponPulsaActivity with rc and
                        // respon and closes this screen. Any other rc shows respon in the warning
                        // dialog, whose positive button leads to deposit top-up.
                        if(rc.equalsIgnoreCase("01")) {


                            System.out.println("rc:"+rc);
                            Intent intent = new Intent(TransaksiGoActivity.this, ResponPulsaActivity.class);
                            intent.putExtra("rc", result.getData().get("rc").toString());
                            intent.putExtra("respon", result.getData().get("respon").toString());
                            startActivity(intent);
                            finish();



                        }else {

                            createWarningDialog(result.getData().get("respon").toString()).show();

                        }

                    }else{


                        // When isSuccess is false, the "error" entry of the response data is shown
                        // as a toast.
                        Toast.makeText(TransaksiGoActivity.this, result.getData().get("error").toString(), Toast.LENGTH_SHORT).show();

                    }

                }



            }
        }.execute(username, kodeAgen, tujuan, produk, pin, pengirim );
    }



    /**
     * Loads the product list and passes its "produk" array to getDescription. A network error
     * hides the progress bar and shows a connection-failure dialog. A JSON parse error is only
     * printed, which leaves the spinner empty.
     */
    private void getData(String kode) {
        String URL = EndPoints.url("https://203.0.113.41:82/appservicepayment/request/getprodukvouchergame");

        StringRequest stringRequest = new StringRequest(URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.println("responsegetData:"+response);
                    JSONObject jsonObject = new JSONObject(response);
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
                createResponDialog("Gagal terhubung ke server").show();
            }
        });

        // Uses a new local queue, separate from the requestQueue field.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);

    }




    /**
     * Fills the spinner arrays from the product array. For [{"kode":"A","keterangan":"X"}], labels
     * become ["-- pilih produk --","(X)"] and codes become ["","A"]. An item that fails to parse
     * leaves its slots null.
     */
    private void getDescription(JSONArray j) {
        //Traversing through all the items in the json array
        int jumlahProduk = j.length();
        spinnerNominal = new String[jumlahProduk+1];
        spinnerKode = new String[jumlahProduk+1];

        spinnerNominal[0] = "-- pilih produk --";
        spinnerKode[0] = "";
        for(int i=0;i<j.length();i++){
            try {
                //Getting json object
                JSONObject json = j.getJSONObject(i);

                spinnerNominal[i + 1] = "("+json.getString("keterangan")+")";
                spinnerKode[i + 1] = json.getString("kode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // The adapter gets both arrays, so label and code stay aligned by position.
        CustomProdukAdapter customAdapter=new CustomProdukAdapter(TransaksiGoActivity.this, spinnerNominal,spinnerKode);
        mSpinner.setAdapter(customAdapter);
        // The progress bar is hidden only once the spinner has its items.
        progressBar.setVisibility(View.GONE);


    }



    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // Set on any touch or key event and never reset, so after the first interaction every
        // selection, including ones not made by the user, runs the listener.
        isUserInteracting = true;
    }


}
