/*
 * Lets the user buy a mobile data package for a destination number, which is typed in or picked
 * from contacts. At start it loads the full product list with Volley into two parallel spinner
 * arrays. When four digits have been typed, it fetches the products and operator for that prefix,
 * rebuilds the spinner and shows an operator logo. Choosing a product fetches its price.
 * Submitting checks the input, asks for confirmation, then posts JSON on an AsyncTask to urlserver
 * plus "/transaksi/pulsa". The fields s_produk, spinnerKode, result and operator carry state
 * between these callbacks.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputLayout;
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
import android.widget.ImageView;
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

public class PaketDataActivity extends AppCompatActivity {
    private EditText inputMsisdn,inputPin;
    private Button btn_contact,btn_submit;
    private String s_msisdn,s_pin;
    /**
     * urlserver comes from preferences and is used only by the transaction post; the lookups build
     * their own URLs. s_produk holds the code of the selected spinner item and is read when the
     * user submits.
     */
    private String kodeAgen,urlserver,username,operator,s_produk;
    private SessionManager session;
    private ProgressBar progressBar;
    /**
     * Parallel arrays of equal length: index 0 is a placeholder label with an empty code, and
     * index i+1 holds product row i. Both are replaced on each getDescription call.
     */
    String[] spinnerNominal,spinnerKode;
    private boolean pindialog;
    private JSONArray result;
    private ArrayList<String> descProducts;
    Spinner mSpinner;
    /**
     * Sender number: it is sent as "pengirim" in the transaction body and passed as the first
     * argument of ApiOkhttp.POST.
     */
    String phoneNumber;
    private TextInputLayout inputLayout;
    final Context context = this;
    private FirebaseAuth mAuth;
    /**
     * Starts false, so selection events fired before the first touch or key press (such as the one
     * raised when an adapter is first set) do not change s_produk or call getHarga. Once it is
     * true it is never reset.
     */
    private boolean isUserInteracting;
    private createMessageDialog messageDialog;
    private ImageView img;
    private TextView txt_harga;
    /**
     * Resolves the sender number, server URL and agent code, wires the views and listeners, then
     * starts the full product load. mSpinner is looked up after the submit listener is registered;
     * this works because the listener reads it only on click.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paket_data);
        messageDialog = new createMessageDialog(this);
        session = new SessionManager(getApplicationContext());
        mAuth = FirebaseAuth.getInstance();
        // For session type "1", a signed-in Firebase user's number is used with "+62" turned into
        // a leading 0, e.g. "+6281234567890" becomes "081234567890". Otherwise the phone of the
        // stored login is used.
        if(session.getType().equals("1")){
            if(mAuth.getCurrentUser()!=null){
                phoneNumber =  mAuth.getCurrentUser().getPhoneNumber().replace("+62","0");
                System.out.println("phoneNumber="+phoneNumber);
            }else{
                phoneNumber = session.getUserLogin().getPhone();

            }
        }else{
            phoneNumber = session.getUserLogin().getPhone();

        }

        descProducts = new ArrayList<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // "NULL" is the default that marks a missing preference, so it can be swapped for the
        // EndPoints URL below.
        urlserver = prefs.getString("prefUrl", "NULL");
        pindialog = prefs.getBoolean("pin_switch", false);

        username = SessionManager.getPreferences(this, "phone");
        kodeAgen = SessionManager.getPreferences(this, "kode_agen");
        if (urlserver.equalsIgnoreCase("NULL")) {
            urlserver = EndPoints.url("https://203.0.113.10:82/appservicepayment");
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Paket Data");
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
        txt_harga =(TextView) findViewById(R.id.harga);
        inputLayout=(TextInputLayout) findViewById(R.id.input_layout_pin);
        img=(ImageView)findViewById(R.id.imgOperator);
        // Each edit of the destination field can start a prefix lookup through setImage.
        inputMsisdn.addTextChangedListener(watch);
        btn_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("resultCodeonClick");
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                // Request code 1 is not checked in onActivityResult; any RESULT_OK pick is treated
                // as a contact phone row.
                startActivityForResult(intent, 1);

            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                s_msisdn = inputMsisdn.getText().toString();
                s_pin = inputPin.getText().toString();
                // Position 0 is the placeholder, so a value of 0 or less means no product was
                // chosen.
                int i=mSpinner.getSelectedItemPosition();
                System.out.println("urlserverurlserver:"+urlserver);
                // Checks run in this order, and only the first failure is shown: number of at
                // least 9 characters, non-empty PIN, then a real product.
                if (s_msisdn.length() < 9) {
                    messageDialog.createErrorDialog("Cek Nomor Tujuan").show();
                } else if(s_pin.length()<1) {
                    messageDialog.createErrorDialog("Cek PIN").show();
                } else if (i <= 0) {
                    messageDialog.createErrorDialog("Pilih Kode Produk").show();
                } else {
                    String msg;
                    // A number with a dot suffix, e.g. "08123456789.2", splits into
                    // re[0]="08123456789" and re[1]="2". The message shows 2 as the transaction
                    // count, and the value sent becomes "2.08123456789", with the count moved to
                    // the front.
                    if(s_msisdn.contains(".") && s_msisdn.split("\\.").length > 1){
                        String[] s=s_msisdn.split("");
                        String[] re = s_msisdn.split("\\.");
                        String val =re[1];
                        String msi=re[0];
                        msg = "Anda akan melakukan transaksi ke-"+val +" nominal "+ s_produk +" dengan nomor tujuan "+s_msisdn+"?";
                        s_msisdn=val+"."+msi;
                    }else{
                        msg= "Anda akan melakukan transaksi "+ s_produk +" dengan nomor tujuan "+s_msisdn+"?";
                    }
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(PaketDataActivity.this);
                    builder1.setTitle("Konfirmasi Transaksi");
                    builder1.setMessage(msg);
                    builder1.setCancelable(true);
                    builder1.setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    System.out.println("phoneNumberpengirim="+phoneNumber);
                                    System.out.println("phoneNumberpengirim="+phoneNumber.length());
                                    // The request is sent only if the sender number is longer than
                                    // 8 characters; otherwise "Yes" just closes the dialog.
                                    if(phoneNumber.length()>8){
                                        transaksi(username, kodeAgen, s_msisdn, s_produk, s_pin,phoneNumber);
                                    }
                                }
                            });

                    builder1.setNegativeButton(
                            "No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    System.out.println("cancel trx");
                                }
                            });

                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                }
            }

        });
        mSpinner = (Spinner) findViewById(R.id.spinner);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {

                if (isUserInteracting) {
                    // spinnerKode is indexed by the same position as the labels, so choosing the
                    // placeholder sets s_produk to "".
                    s_produk = spinnerKode[pos];
                    int i=mSpinner.getSelectedItemPosition();
                    if (i <= 0) {
                        // Without a real product, the PIN field and price are hidden, which keeps
                        // the PIN hidden until a product is chosen.
                        inputLayout.setVisibility(View.INVISIBLE);
                        txt_harga.setVisibility(View.INVISIBLE);
                    } else {
                        inputLayout.setVisibility(View.VISIBLE);
                        // The price lookup takes the agent code from the session's login object,
                        // not from the kodeAgen preference.
                        getHarga(session.getUserLogin().getKode_agen(),s_produk);
                        txt_harga.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                txt_harga.setVisibility(View.INVISIBLE);

            }
        });
        // Loads every product before any prefix is known; a later prefix lookup replaces this
        // list.
        getData();

    }
    /**
     * Watches the destination field and passes its current text and length to setImage.
     */
    TextWatcher watch = new TextWatcher(){

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){
            // this is when and where the text is changing
            int size = s.length();
            new StringBuilder(size).append(s).toString();
            String pp =inputMsisdn.getText().toString();
            setImage(pp,size);
        }
        @Override
        public void afterTextChanged(Editable s){

            // this is after the text has changed
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after){

            // this is before the text has changed
        }

    };
    /**
     * A lookup runs only when the length is exactly 4, so typing "0812" triggers it but "08123"
     * does not. Deleting back down to four characters triggers it again. Below four characters,
     * the logo and PIN field are hidden, and above four nothing changes.
     */
    private void setImage(String txt, int len){
        if(len==4){
            // getData(String) returns before its request completes, so the value assigned here is
            // the operator from an earlier response, or null; the response callback sets the field
            // itself.
            operator= getData(txt);

        }else if(len<4){
            img.setVisibility(View.INVISIBLE);
            inputLayout.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Used for numbers set all at once from contacts. There the watcher sees the full length, not
     * 4, so the first four characters are looked up here. Numbers shorter than four characters are
     * ignored.
     */
    private void setImage2(String txt){
        if(txt.length()>=4){
            txt=txt.substring(0,4);
            operator= getData(txt);

        }
    }
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
    // Cancelled picks are ignored, leaving the field unchanged.
    if (resultCode == RESULT_OK) {
        Cursor cursor = managedQuery(data.getData(), null, null, null, null);
        if (cursor.moveToFirst()) {
            // This local phoneNumber shadows the field, so picking a contact changes only the
            // destination and never the sender.
            String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            // Normalises the number, e.g. "+62 812-3456-789" → "+62 8123456789" → "+628123456789"
            // → "08123456789".
            phoneNumber = phoneNumber.replace("-","");
            phoneNumber =phoneNumber.replace(" ","");
            phoneNumber =phoneNumber.replace("+62","0");
            inputMsisdn.setText(phoneNumber);
            setImage2(phoneNumber);
        }
    }

    }
    /**
     * Builds a borderless warning dialog. Its positive button closes the dialog and opens
     * DepositTopupActivity with fixed extras; its close button only dismisses. requestFeature must
     * come before setContentView, because Android rejects window features once content is set.
     */
    private Dialog createWarningDialog(String msg) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_warning_custom);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView)dialog.findViewById(R.id.message)).setText(msg);

        dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), DepositTopupActivity.class);
                intent.putExtra("rc","jj");
                intent.putExtra("respon","bbb");
                startActivity(intent);
            }
        });
        dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Runs the purchase off the main thread. The arguments are passed to the task in this order
     * and read back by index, so the order in execute must match the params indices in
     * doInBackground.
     */
    private void transaksi(String username, final String kodeAgen, final String msisdn, String s_produk, final String s_pin, final String phoneNumber) {

        class SubmitTransaksi extends AsyncTask<String, Void, GenericResp> {
            ProgressDialog progressDialog;
            private String pesanError;

            @Override
            protected void onPreExecute() {
                // An indeterminate progress dialog stays up until onPostExecute dismisses it.
                progressDialog = ProgressDialog.show(PaketDataActivity.this, "transaksi..", "request to server..", true);
            }

            protected GenericResp doInBackground(String... params) {

                try {

                    ApiOkhttp ps = new ApiOkhttp();

                    JSONObject js = new JSONObject();
                    try {
                        // Index 0 (username) is not put into the body; indices 1 to 5 become
                        // kodeagen, tujuan, produk, pin and pengirim.
                        js.put("kodeagen", params[1]);
                        js.put("tujuan", params[2]);
                        js.put("produk", params[3]);
                        js.put("pin", params[4]);
                        js.put("pengirim", params[5]);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The sender number goes to ApiOkhttp.POST together with the transaction URL
                    // and the JSON body.
                    String response = ps.POST(params[5], urlserver + "/transaksi/pulsa", js.toString());
                    System.out.println("response:" + response.trim());
                    // Any exception during the call, trim or Gson parse is caught below. Its
                    // message is kept, and null is returned to signal failure.
                    return new Gson().fromJson(response, GenericResp.class);

                } catch (Exception e) {
                    pesanError = e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(GenericResp result2) {
                progressDialog.dismiss();
                if (result2 == null) {
                    // A null message, or one containing "failed to connect", gets a generic
                    // connection error; any other message is shown as is.
                    if (pesanError == null || pesanError.contains("failed to connect")) {
                        messageDialog.createErrorDialog("Gagal terhubung ke server").show();
                    } else {
                        messageDialog.createErrorDialog(pesanError).show();
                    }
                } else {
                    if (result2.isSuccess()) {
                        System.out.println("isSuccess:" + result2.getData());
                        System.out.println("startService:");
                        String rc=result2.getData().get("rc").toString();
                        String res=result2.getData().get("respon").toString();
                        System.out.println("respon:"+res);
                        // Only rc "01" opens ResponPulsaActivity with rc and respon. finish
                        // removes this screen, so Back does not return to the form.
                        if(rc.equalsIgnoreCase("01")){
                            System.out.println("rc:"+rc);
                            Intent intent = new Intent(PaketDataActivity.this, ResponPulsaActivity.class);
                            intent.putExtra("rc", result2.getData().get("rc").toString());
                            intent.putExtra("respon", result2.getData().get("respon").toString());
                            startActivity(intent);
                            finish();
                        }else{
                            // Any other rc shows respon in the warning dialog, whose positive
                            // button leads to the deposit top-up screen.
                            createWarningDialog(result2.getData().get("respon").toString()).show();
                        }

                    } else {
                        // When the server reports failure, the "error" entry of the data map is
                        // shown as a short toast.
                        Toast.makeText(PaketDataActivity.this,
                                result2.getData().get("error").toString(),
                                Toast.LENGTH_SHORT).show();

                    }
                }
            }
        }
        SubmitTransaksi task = new SubmitTransaksi();
        task.execute(username, kodeAgen, msisdn, s_produk, s_pin, phoneNumber);
    }
    /**
     * Fetches the price for an agent and product code, appended as query parameters after the
     * EndPoints URL. It writes the "harga" string into txt_harga. A malformed reply is only
     * logged, and a network error opens the warning dialog.
     */
    private void getHarga(String kode,String kodep){
        String url =EndPoints.url("https://203.0.113.10:82/appservicepayment/request/hargaprodukapps?kodeagen=")+kode+"&kodeproduk="+kodep;
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {

                    public void onResponse(String response) {
                        try {
                            System.out.println("responsegetData:"+response);
                            JSONObject obj = new JSONObject(response);
                            String harga =obj.getString("harga");
                            txt_harga.setText(harga);



                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        createWarningDialog(error.getMessage()).show();
                    }

                });

        // Each call builds its own Volley queue for its single request.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);

    }
    /**
     * Looks up the operator and products for a four-digit prefix appended to the path. On success
     * it stores both in fields, sets the logo and rebuilds the spinner from the "produk" array.
     */
    private String getData(String kode){
        String url =EndPoints.url("https://203.0.113.10:82/appservicepayment/request/getprodukdataprefik/")+kode;
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {

                    public void onResponse(String response) {
                        try {
                            System.out.println("responsegetData:"+response);
                            JSONObject obj = new JSONObject(response);
                             operator =obj.getString("operator");
                              result=obj.getJSONArray("produk");
                              // The logo is updated before the spinner, so a bad "produk" entry
                              // cannot leave the logo stale; a missing "produk" key throws before
                              // either is updated.
                              getOperatorImg(operator);

                            getDescription(result);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        createWarningDialog(error.getMessage()).show();
                    }

                });

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
        // The request is only queued here, so this returns whatever operator held before the
        // response arrived.
        return operator;
    }


    /**
     * Loads the full product list on start and fills the spinner through getDescription, which
     * also hides the progress bar. On a network error, the bar is hidden here and the warning
     * dialog is shown.
     */
    private void getData(){
        String url =EndPoints.url("https://203.0.113.10:82/appservicepayment/request/getprodukdata");
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {

                    public void onResponse(String response) {
                        try {
                            System.out.println("responsegetData:"+response);
                            JSONObject obj = new JSONObject(response);

                            result=obj.getJSONArray("produk");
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
                        createWarningDialog(error.getMessage()).show();
                    }

                });

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }
    /**
     * Called by Android on any touch or key event in this activity; it opens the gate in
     * onItemSelected.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        isUserInteracting = true;
    }

    /**
     * Matches the operator name without regard to case against six known names and shows the
     * matching logo. Null or any other name hides the image entirely (GONE rather than INVISIBLE).
     */
    private void getOperatorImg(String Operator) {
        System.out.println("Operator = "+Operator);
        if (Operator != null) {
            img.setVisibility(View.VISIBLE);
            if (Operator.equalsIgnoreCase("axis")){
                img.setImageResource(R.drawable.ic_axis);
            }else  if (Operator.equalsIgnoreCase("XL")){
                img.setImageResource(R.drawable.icon_xl);
            }else if (Operator.equalsIgnoreCase("INDOSAT")){
                img.setImageResource(R.drawable.icon_indosat);
            }else if(Operator.equalsIgnoreCase("TELKOMSEL")){
                img.setImageResource(R.drawable.icon_telkomsel);
            }else if(Operator.equalsIgnoreCase("THREE")){
                img.setImageResource(R.drawable.icon_three);
            }else if(Operator.equalsIgnoreCase("SMARTFREN")){
                img.setImageResource(R.drawable.icon_smart);
            }else {
                img.setVisibility(View.GONE);
            }

        }else{
            img.setVisibility(View.GONE);
        }

    }
    /**
     * Turns the product rows into the two spinner arrays, sized rows+1 so that the placeholder
     * fits at index 0.
     */
    private void getDescription(JSONArray rows) {
        spinnerNominal = new String[rows.length() + 1];
        spinnerKode = new String[rows.length() + 1];
        spinnerNominal[0] = "-- pilih produk --";
        spinnerKode[0] = "";
        JSONObject json = null;
        for (int i = 0; i < rows.length(); i++) {
            try {
                 json = rows.getJSONObject(i);
                 System.out.println("jsonjson:"+json);
                // Row i fills slot i+1. The label is the row's operator in brackets, e.g.
                // {"operator":"X","kode":"Y"} gives label "(X)" and code "Y". A row that fails to
                // parse leaves its slots null.
                spinnerNominal[i + 1] = "("+json.getString("operator")+")";
                spinnerKode[i + 1] = json.getString("kode");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // The adapter gets both arrays, keeping labels and codes aligned by position for
        // onItemSelected.
        CustomProdukAdapter customAdapter=new CustomProdukAdapter(PaketDataActivity.this,spinnerNominal,spinnerKode);
        mSpinner.setAdapter(customAdapter);
        progressBar.setVisibility(View.GONE);

    }
}
