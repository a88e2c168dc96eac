/*
 * Shows a bill inquiry result passed in from the previous screen and pays it once the user enters
 * a PIN and confirms. The product, customer ID and display text come from intent extras; the agent
 * code comes from stored preferences and the sender phone from the session login. bayar runs an
 * AsyncTask that posts these values as JSON through ApiOkhttp and maps the reply into GenericResp
 * with Gson. The reply's success flag and "rc" code then choose the next step: a result screen, a
 * top-up prompt, or an error dialog.
 */
package com.dev.mywallet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dev.mywallet.dto.GenericResp;
import com.dev.mywallet.proses.ApiOkhttp;
import com.dev.mywallet.sessionmanagement.SessionManager;
import com.dev.mywallet.untils.EndPoints;
import com.dev.mywallet.untils_notif.createMessageDialog;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailTagihanActivity extends AppCompatActivity {

    private Button btnBayar;
    private TextView txtRespon;
    private EditText inputPin;
    private createMessageDialog messageDialog;
    /**
     * Everything except s_pin is filled in onCreate. s_pin is captured when the pay button is
     * pressed and read later by the confirm dialog's Yes handler.
     */
    private String produk, namaProduk, idPelanggan, kodeAgen, phoneNumber, s_pin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_tagihan);

        Intent intent = getIntent();
        String respon = intent.getStringExtra("respon");
        produk = intent.getStringExtra("produk");
        namaProduk = intent.getStringExtra("namaproduk");
        idPelanggan = intent.getStringExtra("idpelanggan");
        kodeAgen = SessionManager.getPreferences(this, "kode_agen");
        phoneNumber = new SessionManager(getApplicationContext()).getUserLogin().getPhone();
        messageDialog = new createMessageDialog(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(intent.getStringExtra("judul"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        txtRespon = (TextView) findViewById(R.id.txt_respon);
        inputPin = (EditText) findViewById(R.id.pin);
        btnBayar = (Button) findViewById(R.id.button_submit);
        txtRespon.setText(respon);

        btnBayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                s_pin = inputPin.getText().toString();
                // Only an empty PIN is rejected here. Length and digit content are left to the
                // server.
                if (s_pin.length() < 1) {
                    messageDialog.createErrorDialog("Cek PIN").show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DetailTagihanActivity.this);
                    builder.setTitle("Konfirmasi Pembayaran");
                    // Shows the readable product name when that extra was supplied, and falls back
                    // to the product code otherwise.
                    builder.setMessage("Anda akan membayar tagihan " + (namaProduk != null ? namaProduk : produk) + " dengan ID pelanggan " + idPelanggan + "?");
                    builder.setCancelable(true);
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Passes the PIN captured at button press, so edits made while the
                            // dialog is open are not sent.
                            bayar(kodeAgen, produk, namaProduk, idPelanggan, s_pin, phoneNumber);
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
        });
    }

    /**
     * Parameter order must match how doInBackground reads params: params[0] is the agent code and
     * params[5] is the sender phone. The execute call at the end passes them in that same order.
     */
    private void bayar(String kodeagen, String produk, String namaproduk, String idpelanggan, String pin, String pengirim) {
        new AsyncTask<String, Void, GenericResp>() {
            ProgressDialog progressDialog;
            // Set only when doInBackground catches an exception. onPostExecute shows it when the
            // result is null.
            String pesanError;

            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(DetailTagihanActivity.this, "pembayaran..", "request to server..", true);
            }

            @Override
            protected GenericResp doInBackground(String... params) {
                // Any exception from sending the request, logging the reply or Gson parsing lands
                // in the catch below. That path returns null and records the message.
                try {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("kodeagen", params[0]);
                        json.put("produk", params[1]);
                        json.put("namaproduk", params[2]);
                        json.put("idpelanggan", params[3]);
                        json.put("pin", params[4]);
                        json.put("pengirim", params[5]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The sender phone is passed both as the first POST argument and inside the
                    // JSON body as "pengirim".
                    String response = new ApiOkhttp().POST(params[5], EndPoints.url(EndPoints.URL_PAYMENTPPOB), json.toString());
                    System.out.println("response:" + response.trim());
                    return new Gson().fromJson(response, GenericResp.class);
                } catch (Exception e) {
                    pesanError = e.getMessage();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GenericResp response) {
                // The progress dialog is dismissed before any branch runs, so it closes on every
                // outcome.
                progressDialog.dismiss();
                if (response == null) {
                    messageDialog.createErrorDialog(pesanError).show();
                } else if (response.isSuccess()) {
                    // Both values are read from the data map with toString, so they work whether
                    // the JSON held strings or numbers.
                    String rc = response.getData().get("rc").toString();
                    String respon = response.getData().get("respon").toString();
                    // "01" opens ResponPulsaActivity with the code and text, then closes this
                    // screen.
                    if (rc.equalsIgnoreCase("01")) {
                        Intent intent = new Intent(DetailTagihanActivity.this, ResponPulsaActivity.class);
                        intent.putExtra("rc", rc);
                        intent.putExtra("respon", respon);
                        startActivity(intent);
                        finish();
                    } else if (rc.equalsIgnoreCase("0002")) {
                        final Dialog dialog = messageDialog.createWarningDialog(respon);
                        dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                startActivity(new Intent(getApplicationContext(), DepositTopupActivity.class));
                            }
                        });
                        dialog.show();
                    } else {
                        messageDialog.createErrorDialog(respon).show();
                    }
                } else {
                    // When success is false, the data map is read for an "error" entry, and its
                    // text becomes the dialog message.
                    messageDialog.createErrorDialog(response.getData().get("error").toString()).show();
                }
            }
        }.execute(kodeagen, produk, namaproduk, idpelanggan, pin, pengirim);
    }
}
