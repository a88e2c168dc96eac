/*
 * Lets a logged-in user buy a prepaid electricity token by picking a nominal, entering a
 * destination number and PIN, optionally a buyer's phone, and confirming before the request is
 * sent. onCreate reads session and preference values, wires the views and registers every
 * listener. The submit handler validates the form, rewrites the destination into s_msisdn and asks
 * for confirmation. The dialog's Yes button calls transaksi, whose background task posts JSON and
 * routes the reply by its rc code. onResume clears the form on each return, and getData with
 * getDescription can fetch a server product list and swap it into the spinner.
 */
package com.dev.mywallet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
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
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransaksiPlnActivity extends AppCompatActivity {
    private createMessageDialog messageDialog;
    private EditText PinEditText;
    private EditText inputMsisdn, inputPin,inputHp;
    private ProgressBar progressBar;
    private SessionManager session;
    private Button btn_contact,btn_submit;
    /**
     * s_msisdn, s_produk and s_pin are written by the submit handler and read later by the
     * confirmation dialog's Yes callback, so they always hold the values of the most recent
     * submit.
     */
    private String s_msisdn,s_produk,s_pin, username,kodeAgen;
    private Switch switchButton;
    private ArrayList<String> descProducts;
    Spinner mSpinner;
    private TextInputLayout inputLayoutHp,inputLayoutPin;
    final Context context = this;
    String switchOn = "YES";
    String switchOff = "NO";
    /**
     * Starts false and is set true by onUserInteraction, and nothing here sets it back, so spinner
     * selection events that fire before the user first touches the screen leave the PIN field
     * alone.
     */
    private boolean isUserInteracting;
    private JSONArray result;
    String phoneNumber;
    private boolean pindialog;
    /**
     * spinnerNominal and spinnerKode are parallel arrays filled by getDescription: index 0 is a
     * placeholder and entry i+1 belongs to product i of the server list.
     */
    String[] spinnerNominal;
    String[] spinnerKode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaksi_pln);
        session = new SessionManager(getApplicationContext());
        // The sender number used by the Yes button comes from the logged-in user, and a
        // transaction is only started when it is longer than 8 characters.
        phoneNumber = session.getUserLogin().getPhone();
        messageDialog = new createMessageDialog(TransaksiPlnActivity.this);
        descProducts = new ArrayList<>();
        pindialog = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pin_switch", false);
        // The agent's username and code are read from stored preferences under the keys "phone"
        // and "kode_agen" and passed unchanged into every transaction.
        username = SessionManager.getPreferences(TransaksiPlnActivity.this,"phone");
        kodeAgen = SessionManager.getPreferences(TransaksiPlnActivity.this,"kode_agen");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("PLN PREPAID");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        inputMsisdn = (EditText) findViewById(R.id.msisdn);
        inputPin = (EditText) findViewById(R.id.pin);
        inputHp = (EditText) findViewById(R.id.noHp);
        btn_contact = (Button) findViewById(R.id.btn_contact);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        switchButton = (Switch) findViewById(R.id.simpleSwitch);
        inputLayoutHp = (TextInputLayout) findViewById(R.id.input_layout_noHp);
        inputLayoutPin = (TextInputLayout) findViewById(R.id.input_layout_pin);
        mSpinner = (Spinner) findViewById(R.id.spinner);

        switchButton.setTextOn(switchOn);
        switchButton.setTextOff(switchOff);

        btn_contact.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                System.out.println("resultCodeonClick");
                // Opens the system picker limited to phone-number rows with request code 1;
                // onActivityResult does not check the code, only the result.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(intent,1);
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                s_msisdn = inputMsisdn.getText().toString();
                s_pin = inputPin.getText().toString();
                String pesan = null;
                boolean flag = false;
                // Position 0 is the placeholder entry and -1 means nothing is selected, so either
                // value counts as "no nominal chosen" below.
                int i_pro = mSpinner.getSelectedItemPosition();
                System.out.println("i_pro=="+i_pro);
                // The checks run in order and only the first failing one shows its error; a
                // destination shorter than 9 characters is rejected before the product or PIN is
                // looked at.
                if(s_msisdn.length() <9){
                    messageDialog.createErrorDialog("Cek Nomor Tujuan").show();
                }else if(i_pro <= 0){
                    messageDialog.createErrorDialog("Pilih Kode Produk").show();

                }else if(s_pin.length()<1){
                    messageDialog.createErrorDialog("Cek PIN").show();
                }else{

                    // With the default string list this is the label itself, for example "50.000",
                    // and that text is what gets sent as the product.
                    s_produk = mSpinner.getSelectedItem().toString();
                    // With the switch on, a buyer's phone of at least 9 characters is required and
                    // becomes part of the destination.
                    if (switchButton.isChecked()){

                        if(inputHp.getText().toString().length() <9){
                            messageDialog.createErrorDialog("Cek No.Hp pembeli").show();
                        }else{
                            flag = true;
                            // In this branch the confirmation text is built from the destination
                            // as typed, before the rewrite below.
                            pesan = "Anda akan melakukan transaksi "+s_produk+" dengan nomor tujuan "+s_msisdn+"?";
                            // A destination that already holds a dot with at least two parts has
                            // its first two parts swapped, e.g. "123.456" becomes "456.123"; with
                            // "a.b.c" the result is "b.a".
                            if(s_msisdn.contains(".") && s_msisdn.split("\\.").length > 1){
                                String x = "";
                                x.split("");
                                String[] y = s_msisdn.split("\\.");
                                s_msisdn = y[1]+"."+y[0];
                            }else{
                                // Otherwise the buyer's phone is prefixed, e.g. phone
                                // "08123456789" and meter "12345678901" give
                                // "08123456789.12345678901".
                                s_msisdn = inputHp.getText().toString()+"."+s_msisdn;
                            }

                        }
                    }else{
                        flag = true;
                        if(s_msisdn.contains(".") && s_msisdn.split("\\.").length > 1){
                            String x = "";
                            x.split("");
                            String[] y = s_msisdn.split("\\.");
                            s_msisdn = y[1]+"."+y[0];
                        }
                        // Here the message is built after the dot-swap, so it shows the rewritten
                        // destination.
                        pesan = "Anda akan melakukan transaksi "+s_produk+" dengan nomor tujuan "+s_msisdn+"?";
                    }
                    // flag stays false only when the buyer-phone check failed, in which case the
                    // error dialog was shown and no confirmation appears.
                    if(flag){
                        AlertDialog.Builder builder = new AlertDialog.Builder(TransaksiPlnActivity.this);
                        builder.setTitle("Konfirmasi Transaksi");
                        builder.setMessage(pesan);
                        builder.setCancelable(true);
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (phoneNumber.length()>8) {
                                    transaksi(username, kodeAgen, s_msisdn, s_produk, s_pin, phoneNumber);
                                }
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.out.println("cancel trx");
                            }
                        });
                        builder.create().show();
                    }
                }
            }
        });

        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The buyer-phone field is only shown while the switch is on; onResume relies on
                // this listener plus an explicit hide.
                if(isChecked){
                    inputLayoutHp.setVisibility(View.VISIBLE);
                }else{
                    inputLayoutHp.setVisibility(View.GONE);
                }
            }
        });

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
                if (isUserInteracting) {
                    // The PIN field appears only once a real nominal, not the placeholder, has
                    // been picked by the user.
                    if(mSpinner.getSelectedItemPosition()<=0){
                        inputLayoutPin.setVisibility(View.GONE);
                    }else{
                        inputLayoutPin.setVisibility(View.VISIBLE);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                inputLayoutPin.setVisibility(View.GONE);
            }
        });

        // Index 0 is the placeholder that the submit checks treat as "no product"; the remaining
        // labels are what the transaction sends as produk.
        descProducts.add(" -- Pilih Nominal -- ");
        descProducts.add("20.000");
        descProducts.add("50.000");
        descProducts.add("100.000");
        descProducts.add("200.000");
        descProducts.add("500.000");
        descProducts.add("1000.000");
        mSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, descProducts));

        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        String contactNumber = null;
        // Only a successful pick is handled; the first row of the returned contact URI supplies
        // the number.
        if (resultCode == RESULT_OK) {
            Uri contactData = data.getData();
            Cursor c =  managedQuery(contactData, null, null, null, null);
            if (c.moveToFirst()) {
                contactNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Dashes are removed first, then the "+62" prefix becomes "0", e.g.
                // "+62812-345-678" turns into "0812345678"; spaces are left as they are.
                contactNumber = contactNumber.replace("-","");
                contactNumber = contactNumber.replace("+62","0");
                inputMsisdn.setText(contactNumber);
        }
        }

    }

    /**
     * Builds a borderless dialog with a transparent background from a custom layout; it is used
     * for any rc other than "01" and "005". Its positive button closes it and opens
     * DepositTopupActivity with fixed extras, while the close button only dismisses it.
     */
    private Dialog createWarningDialog(String pesan){
        final Dialog dialog = new Dialog(TransaksiPlnActivity.this);
        // Window features have to be requested before setContentView adds content, so this call
        // must stay ahead of the layout being set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_warning_custom);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView messageTextView = (TextView) dialog.findViewById(R.id.message);
        messageTextView.setText(pesan);
        dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                    Intent intent = new Intent(getApplicationContext(),DepositTopupActivity.class);
                    intent.putExtra("rc", "jj");
                    intent.putExtra("respon", "bbb");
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
     * Runs the request off the main thread; the argument order passed to execute matters because
     * doInBackground reads params by index, with index 0 (username) not placed in the JSON body
     * and index 5 (pengirim) used both as the first POST argument and in the body.
     */
    private void transaksi(String username, String kodeagen, String tujuan, String produk, String pin, String pengirim){

        class TrxTask extends AsyncTask<String, Void, GenericResp> {

            ProgressDialog progressDialog;
            String pesanError;

            @Override
            protected void onPreExecute() {
                // An indeterminate progress dialog blocks the screen until onPostExecute dismisses
                // it, whatever the outcome.
                progressDialog = ProgressDialog.show(TransaksiPlnActivity.this, "transaksi..", "request to server..", true);

            }

            @Override
            protected GenericResp doInBackground(String... params) {
                // A null return tells onPostExecute the request failed, and pesanError then
                // carries the exception message for the error dialog.
                GenericResp genericResp = null;

                try{

                    ApiOkhttp apiOkhttp = new ApiOkhttp();
                    String response = null;

                    JSONObject json = new JSONObject();
                    try {
                        json.put("kodeagen",params [1]);
                        json.put("tujuan",params [2]);
                        json.put("produk",params [3]);
                        json.put("pin",params [4]);
                        json.put("pengirim",params [5]);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    response = apiOkhttp.POST(params [5],EndPoints.url("https://203.0.113.10:82/appservicepayment/transaksi/plntoken"), json.toString());
                    System.out.println("response:"+response.trim());
                    // Any exception from the request, the log line or Gson parsing is caught
                    // below, leaving genericResp null.
                    genericResp = new Gson().fromJson(response, GenericResp.class);

                }catch(Exception e){
                    pesanError = e.getMessage();
                }
                return genericResp;
            }

            @Override
            protected void onPostExecute(GenericResp response) {
                progressDialog.dismiss();
                // Failure to get or parse a reply shows the exception message; a successful parse
                // with isSuccess false shows the server's "error" field as a toast instead.
                if(response == null){
                    messageDialog.createErrorDialog(pesanError).show();
                }else{
                    if(response.isSuccess()){
                        System.out.println("isSuccess:"+response.getData());
                        System.out.println("startService:");

                        // rc and respon are expected as strings in the reply's data map; a
                        // non-string value would fail the cast.
                        String rc = ((String) response.getData().get("rc")).toString();

                        String respon = ((String) response.getData().get("respon")).toString();

                        System.out.println("respon:"+respon);
                        // Routing is by rc compared case-insensitively: "01" opens
                        // ResponPulsaActivity with rc and respon, "005" shows the shared helper's
                        // warning, and anything else shows the local warning dialog that offers a
                        // deposit top-up.
                        if(rc.equalsIgnoreCase("01")){
                            System.out.println("rc:"+rc);
                            Intent intent = new Intent(TransaksiPlnActivity.this,ResponPulsaActivity.class);
                            intent.putExtra("rc", ((String) response.getData().get("rc")).toString());
                            intent.putExtra("respon", ((String) response.getData().get("respon")).toString());
                            startActivity(intent);
                        }else if(rc.equalsIgnoreCase("005")) {
                            messageDialog.createWarningDialog(((String) response.getData().get("respon")).toString()).show();
                        }else{
                            createWarningDialog(((String) response.getData().get("respon")).toString()).show();
                        }

                    }else{
                        Toast.makeText(TransaksiPlnActivity.this, ((String) response.getData().get("error")).toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        TrxTask task = new TrxTask() ;
        task.execute(username, kodeagen, tujuan, produk, pin, pengirim);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every time the activity comes to the front the form is reset, so a previous destination,
        // PIN or choice never carries over.
        inputMsisdn.setText("");
        inputPin.setText("");
        // Selecting position 0 returns to the placeholder, and unchecking the switch fires its
        // listener, which also hides the buyer-phone field.
        mSpinner.setSelection(0);
        switchButton.setChecked(false);
        inputHp.setText("");
        inputLayoutHp.setVisibility(View.GONE);
        inputLayoutPin.setVisibility(View.GONE);
    }

    /**
     * Issues a Volley GET and, on success, reads the "produk" array into result and hands it to
     * getDescription; JSON errors are only printed and network errors are ignored, so the spinner
     * keeps its current list.
     */
    private void getData(String produk) {
        String url = EndPoints.url("https://203.0.113.10:82/appservicepayment/request/getprodukprovider/PLN");
        //Creating a string request
        StringRequest jsonArrayRequest = new StringRequest(url,
                new Response.Listener<String>() {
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
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        //Creating request queue
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        //Adding our request to the queue
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Builds arrays one longer than the product list so the placeholder sits at index 0, e.g. 3
     * products give 4 entries with labels like "(keterangan)" and their codes beside them. An
     * entry that fails to parse leaves its slot null while the rest still fill in, and the
     * progress bar is hidden once the adapter is set.
     */
    private void getDescription(JSONArray j){
        //Traversing through the whole array
        spinnerNominal = new String[j.length()+1];
        spinnerKode = new String[j.length()+1];

        spinnerNominal[0]="-- pilih produk --";
        spinnerKode[0]="";
        for(int i=0;i<j.length();i++){
            try {
                JSONObject jsonObject = j.getJSONObject(i);
                System.out.println("jsonjson:"+jsonObject);
                spinnerNominal[i+1] = "("+jsonObject.getString("keterangan")+")";
                spinnerKode[i+1] = jsonObject.getString("kode");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        CustomProdukAdapter CustomAdapter = new CustomProdukAdapter(this, spinnerNominal, spinnerKode);
        mSpinner.setAdapter(CustomAdapter);
        progressBar.setVisibility(View.GONE);

    }


    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch or key event on the activity flips this flag, after which spinner selections
        // start toggling the PIN field.
        isUserInteracting = true;
    }
}
