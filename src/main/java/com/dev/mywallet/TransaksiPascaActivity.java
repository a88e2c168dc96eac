/*
 * Runs a bill inquiry for a postpaid service. The product family comes from the intent's title
 * extra, its products are loaded into a spinner, and submitting sends the customer number with the
 * chosen product name to an inquiry endpoint. onCreate works out the phone number, wires the
 * submit button and starts getData, which fills descProducts through getDescription. inquiry runs
 * on a background thread. When the reply code is 0000, it opens DetailTagihanActivity with the
 * bill details and leaves this screen on the back stack. onResume clears the number and resets the
 * spinner, so coming back shows an empty form.
 */
package com.dev.mywallet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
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

public class TransaksiPascaActivity extends AppCompatActivity {

    private EditText inputMsisdn,PinEditText;
    private Button btn_submit;
    private String s_msisdn,s_pin;

    /**
     * The intent title. It is the toolbar title, the product-list URL suffix and the produk field
     * of the inquiry.
     */
    private String s_produk;
    private ProgressBar progressBar;
    private JSONArray result;
    /**
     * Spinner labels. Index 0 is always the placeholder, so spinner position p above 0 is the
     * (p-1)-th product of the server reply.
     */
    private ArrayList<String> descProducts;
    final Context c = this;
    private FirebaseAuth mAuth;
    private SessionManager session;
    String phoneNumber;
    Spinner spinner;
    private createMessageDialog messageDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaksi_pasca);
        session=new SessionManager(getApplicationContext());
        mAuth = FirebaseAuth.getInstance();
        messageDialog=new createMessageDialog(TransaksiPascaActivity.this);
        descProducts = new ArrayList<>();
        // With session type "1" and a signed-in Firebase user, the Firebase phone is used with +62
        // turned into 0. Every other case uses the session user's phone.
        if(session.getType().equals("1")) {
            if (mAuth.getCurrentUser() != null) {
                phoneNumber = mAuth.getCurrentUser().getPhoneNumber().replace("+62","0");
                System.out.println("phoneNumber="+phoneNumber);
            }
            else
                phoneNumber=session.getUserLogin().getPhone();
        }
        else
            phoneNumber=session.getUserLogin().getPhone();

        descProducts = new ArrayList<>();

        s_produk=getIntent().getStringExtra("title");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s_produk);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        inputMsisdn = (EditText) findViewById(R.id.msisdn);
        spinner = (Spinner) findViewById(R.id.spinner);
        btn_submit = (Button) findViewById(R.id.btn_submit);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               final String s_msisdnlocal = inputMsisdn.getText().toString();
                 // Only the first failure is shown: a number shorter than 9 characters first, then
                 // the placeholder still selected.
                 if (s_msisdnlocal.length() < 9) {
                    createResponDialog("Cek Nomor Tujuan").show();
                }
                 else if (spinner.getSelectedItemPosition() == 0){
                        createResponDialog("Silahkan pilih area layanan").show();
                    }
                else {
                     // getSelectedItem returns the label string from descProducts, so the product
                     // name itself is sent as namaproduk.
                     final String s_produknamalocal = spinner.getSelectedItem().toString();
                    // The agent code and phone come from the session user, and the product family
                    // is the intent title.
                    inquiry(session.getUserLogin().getKode_agen(), s_msisdnlocal, s_produk,s_produknamalocal, session.getUserLogin().getPhone());
                 }
            }
        });


        // getDescription clears the list before adding this placeholder again, so the entry does
        // not appear twice once the reply arrives.
        descProducts.add(" -- Pilih Produk -- ");
        getData(s_produk);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Removes dashes and turns +62 into 0 but keeps spaces, so "+62 812-3456" becomes "+62
        // 8123456" and then "0 8123456".
        if (resultCode == RESULT_OK) {
            Uri contactData = data.getData();
            Cursor c = managedQuery(contactData, null, null, null, null);
            if (c.moveToFirst()) {
                String phone = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phone = phone.replace("-", "");
                phone = phone.replace("+62", "0");
                inputMsisdn.setText(phone);
            }
        }
    }

    /**
     * Builds a borderless dialog from dialog_error_custom with the given message, but does not
     * show it; the caller calls show. The no-title feature is requested before setContentView
     * because Android refuses window features after content is added. The transparent background
     * lets the layout's own shape show. The close button only dismisses.
     */
    private Dialog createResponDialog(String pesan) {

        final Dialog dialog = new Dialog(this);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_error_custom);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView txtMessage = (TextView) dialog.findViewById(R.id.message);
        txtMessage.setText(pesan);

        dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Built the same way with dialog_warning_custom. The positive button dismisses the dialog and
     * opens DepositTopupActivity with fixed rc and respon extras; close only dismisses.
     */
    private Dialog createWarningDialog(String pesan) {

        final Dialog dialog = new Dialog(this);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_warning_custom);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView txtMessage = (TextView) dialog.findViewById(R.id.message);
        txtMessage.setText(pesan);

        dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(TransaksiPascaActivity.this.getApplicationContext(), DepositTopupActivity.class);
                i.putExtra("rc", "jj");
                i.putExtra("respon", "bbb");
                startActivity(i);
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

    @Override
    protected void onResume() {
        super.onResume();

        inputMsisdn.setText("");
        spinner.setSelection(0);
    }
    /**
     * AsyncTask whose strings follow the call order: [0] agent code, [1] customer number, [2]
     * product family, [3] product name, [4] phone. The body sends the agent code under the key
     * username, and strings[4] is not put in the body.
     */
    private void inquiry(String kodeagen, String tujuan, String produk, String s_produknama, String phone) {

        new AsyncTask<String, Void, GenericResp>() {

            ProgressDialog progressDialog;
            String pesanError;

            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(TransaksiPascaActivity.this, "inquiry..", "request to server..", true);
            }

            @Override
            protected GenericResp doInBackground(String... strings) {
                try {
                    ApiOkhttp apiOkhttp = new ApiOkhttp();
                    JSONObject js = new JSONObject();
                    try {
                        js.put("username", strings[0]);
                        js.put("idpelanggan", strings[1]);
                        js.put("produk", strings[2]);
                        js.put("namaproduk", strings[3]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("js.toString():"+js.toString());
                    // The selected product name is passed as the first argument to ApiOkhttp.POST,
                    // with the endpoint and the JSON body.
                    String response = apiOkhttp.POST(strings[3], EndPoints.url("https://203.0.113.10:82/appservicepayment/transaksi/inquiryprodukPPOB"), js.toString());
                    System.out.println("masukresponse:"+response.trim());
                    Gson gson=new Gson();
                    return gson.fromJson(response,GenericResp.class);

                } catch (Exception e) {
                    System.out.println("response:"+e.getMessage());
                    pesanError = e.getMessage();
                }

                return null;
            }

            @Override
            protected void onPostExecute(GenericResp genericResp) {
                progressDialog.dismiss();

                // A null result means the request, the trim of the reply or the Gson parse threw,
                // and pesanError holds that exception's message.
                if (genericResp==null)
                    messageDialog.createErrorDialog(pesanError).show();
                else if (genericResp.isSuccess()) {
                    System.out.println("masukisSuccess:" + genericResp.getData());
                    String rc = genericResp.getData().get("rc").toString();

                    System.out.println("masukrespon:" + genericResp.getData().get("respon").toString());
                    // Only reply code 0000 (any letter case) leads to the bill detail screen.
                    // Other codes show respon in an error dialog.
                    if (rc.equalsIgnoreCase("0000")) {
                        System.out.println("rc:" + rc);
                        Intent i = new Intent(TransaksiPascaActivity.this, DetailTagihanActivity.class);
                        i.putExtra("judul", "Konfirmasi Pembayaran");
                        i.putExtra("rc", genericResp.getData().get("rc").toString());
                        i.putExtra("respon", genericResp.getData().get("respon").toString());
                        i.putExtra("produk", genericResp.getData().get("produk").toString());
                        i.putExtra("namaproduk", genericResp.getData().get("namaproduk").toString());
                        // idpelanggan is the number the user typed, captured from the tujuan
                        // argument rather than read from the reply.
                        i.putExtra("idpelanggan", tujuan);
                        // The activity is not finished here, so back returns to this screen, where
                        // onResume resets the form.
                        startActivity(i);

                    } else {
                            messageDialog.createErrorDialog(genericResp.getData().get("respon").toString()).show();
                    }
                } else {
                    Toast.makeText(TransaksiPascaActivity.this, genericResp.getData().get("error").toString(), Toast.LENGTH_SHORT).show();
                }

            }
        }.execute(kodeagen, tujuan, produk, s_produknama, phone);

    }
    /**
     * Fetches the products of one family with a Volley GET and expects a produk array whose
     * entries carry namaproduk. A JSON error is only printed. A network error hides the progress
     * bar and shows a connection error dialog.
     */
    private void getData(String produk) {

        System.out.println("masuk produk=="+produk);
        String url = EndPoints.url("https://203.0.113.10:82/appservicepayment/request/produkppob/") + produk;
        System.out.println("urlget=="+url);
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String getResponse) {
                try {
                    System.out.println("responsegetData:" + getResponse);

                    JSONObject object = new JSONObject(getResponse);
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
     * Rebuilds descProducts from scratch on each call, with the placeholder first and then one
     * name per reply item, so 3 items give 4 labels. An item that fails to parse is skipped, which
     * shifts later names down one position. A fresh ArrayAdapter is set and the progress bar
     * hidden.
     */
    private void getDescription(JSONArray j) {
        descProducts.clear();
        descProducts.add(" -- Pilih Produk -- ");
        for (int i = 0; i < j.length(); i++) {
            try {
                JSONObject json = j.getJSONObject(i);
                System.out.println("jsonjson:" +json);
                descProducts.add(json.getString("namaproduk"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, descProducts));
        progressBar.setVisibility(View.GONE);
    }
}
