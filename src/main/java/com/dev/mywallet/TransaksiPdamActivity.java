/*
 * Lets a signed-in agent send an inquiry for a customer id in a chosen PDAM area. The area names
 * come from an HTTP request and fill a spinner. The agent types the id, picks an area, and the
 * inquiry runs off the main thread. The list always starts with a placeholder, so the submit
 * handler treats position 0 as no choice. A reply whose rc is 0000 opens DetailTagihanActivity
 * with the reply fields as extras, while other replies and failures end in an error dialog or a
 * toast.
 */
package com.dev.mywallet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.dev.mywallet.untils.PrefixOperator;
import com.dev.mywallet.untils_notif.createMessageDialog;
import com.dev.mywallet.untils.EndPoints;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransaksiPdamActivity extends AppCompatActivity {
    private EditText inputMsisdn;
    private Button btn_submit;
    private Spinner spinner;
    private PrefixOperator prefix = new PrefixOperator();
    /**
     * Backing list for the spinner, with a placeholder at index 0. Later indexes follow the order
     * of the fetched array only while every entry has an "area" key.
     */
    private ArrayList<String> descProducts;
    private SessionManager session;
    /**
     * Holds the last area array parsed by getData, replaced on each successful fetch.
     */
    private JSONArray result;
    private createMessageDialog messageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaksi_pdam);
        descProducts = new ArrayList<String>();
        session = new SessionManager(getApplicationContext());

        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("PDAM");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        inputMsisdn = (EditText)findViewById(R.id.msisdn);
        btn_submit = (Button)findViewById(R.id.btn_submit);
        spinner = (Spinner) findViewById(R.id.spinner);

        messageDialog = new createMessageDialog(TransaksiPdamActivity.this);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Despite the field name, this text is sent as the customer id ("idpelanggan") in
                // the inquiry body.
                String msisdn = inputMsisdn.getText().toString();
                //check msisdn
                if (msisdn.length() < 9) {
                    // Only length is checked. For example "12345678" (8 characters) stops here,
                    // while "123456789" goes on to the area check.
                    createResponDialog("Cek Nomor Tujuan").show();
                } else if (spinner.getSelectedItemPosition() == 0)  {
                    // Position 0 is the placeholder added in onCreate or getDescription, so it
                    // means no area was picked.
                    createResponDialog("Silahkan pilih area layanan").show();
                } else {
                    String namapdam = spinner.getSelectedItem().toString();
                    // The agent code becomes the username field, "PDAM" the product, and the
                    // spinner's displayed area text the product name.
                    inquiry(session.getUserLogin().getKode_agen(), msisdn, "PDAM", namapdam, session.getUserLogin().getPhone());
                }
            }
        });

        // Gives the list a placeholder before the fetch completes. getDescription clears the list
        // and adds its own placeholder once the area list arrives.
        descProducts.add(" -- Pilih Area -- ");
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including coming back from the detail screen, so
        // the form starts empty each time.
        inputMsisdn.setText("");
        spinner.setSelection(0);
    }

    /**
     * Posts a JSON inquiry on a background thread and handles the reply on the UI thread. The five
     * varargs arrive in doInBackground as strings[0..4] in the order passed to execute.
     */
    private void inquiry(String kodeAgen, String idPelanggan, String produk, String namaProduk, final String phone) {
        new AsyncTask<String, Void, GenericResp>() {
            ProgressDialog progressDialog;
            // Carries the exception message out of doInBackground, because the returned response
            // is null in that case.
            String pesanError;

            @Override
            protected void onPreExecute() {
                // Indeterminate progress dialog shown on the UI thread before the background work
                // starts. It is dismissed first in onPostExecute.
                progressDialog = ProgressDialog.show(TransaksiPdamActivity.this, "inquiry..", "request to server..", true);
            }

            @Override
            protected GenericResp doInBackground(String... strings) {
                GenericResp genericResp = null;
                try {
                    ApiOkhttp apiOkhttp = new ApiOkhttp();
                    JSONObject js = new JSONObject();
                    // A failed put is only logged, so the request is still sent with whatever
                    // fields were set.
                    try {
                        js.put("username", strings[0]);
                        js.put("idpelanggan", strings[1]);
                        js.put("produk", strings[2]);
                        js.put("namaproduk", strings[3]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("js.toString():" +js.toString());
                    // Any exception from the request, the trim of the reply or the Gson parse is
                    // caught below and leaves genericResp null.
                    String responses = apiOkhttp.POST(strings[3], EndPoints.url("https://203.0.113.1:82/appservicepayment/transaksi/inquiryprodukPPOB"), js.toString());
                    System.out.println("masukresponse:"+responses.trim());
                    genericResp = new Gson().fromJson(responses, GenericResp.class);
                } catch (Exception e) {
                    System.out.println("response:" +e.getMessage());
                    pesanError = e.getMessage();
                }

                return genericResp;
            }

            @Override
            protected void onPostExecute(GenericResp s) {
                progressDialog.dismiss();
                // Null means the background step threw, so the saved exception message is shown.
                if (s == null) {
                    messageDialog.createErrorDialog(pesanError).show();
                } else {
                    if (s.isSuccess()) {
                        System.out.println("masukisSuccess:"+s.getData());
                        // Reads rc from the reply's data map. For example, data
                        // {"rc":"0000","respon":"...","produk":"PDAM","namaproduk":"..."} takes
                        // the branch that opens the confirmation screen.
                        String rc = s.getData().get("rc").toString();
                        System.out.println("masukrespon:"+s.getData().get("respon").toString());
                        // "0000" is the only code that leads to the confirmation screen. The
                        // comparison ignores case, and any other rc shows the respon text in an
                        // error dialog.
                        if(rc.equalsIgnoreCase("0000")) {
                            System.out.println("rc:"+rc);
                            Intent menupay = new Intent(TransaksiPdamActivity.this, DetailTagihanActivity.class);
                            menupay.putExtra("judul","Konfirmasi Pembayaran");
                            menupay.putExtra("rc",s.getData().get("rc").toString());
                            menupay.putExtra("respon",s.getData().get("respon").toString());
                            menupay.putExtra("produk",s.getData().get("produk").toString());
                            menupay.putExtra("namaproduk",s.getData().get("namaproduk").toString());
                            // The customer id comes from the method argument, not from the reply.
                            menupay.putExtra("idpelanggan",idPelanggan);
                            startActivity(menupay);
                        } else {
                            messageDialog.createErrorDialog(s.getData().get("respon").toString()).show();
                        }
                    } else {
                        // When isSuccess is false, the reply's "error" entry is shown as a short
                        // toast instead of a dialog.
                        Toast.makeText(TransaksiPdamActivity.this, s.getData().get("error").toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute(kodeAgen, idPelanggan, produk, namaProduk, phone);
    }

    /**
     * Fetches the area list with a Volley GET. Volley delivers the listener on the main thread,
     * which lets getDescription set the spinner adapter directly.
     */
    private void getData() {
        StringRequest stringRequest = new StringRequest(EndPoints.url("https://203.0.113.1:82/appservicepayment/request/pdam"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("responsegetData:"+response);
                            JSONObject jsonObject = new JSONObject(response);
                            // If the "pdam" key is missing, getJSONArray throws. The exception is
                            // caught below and the spinner is left unchanged.
                            result = jsonObject.getJSONArray("pdam");
                            getDescription(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // A failed request runs no code here, so the spinner keeps whatever list it
                    // had.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Rebuilds the spinner list from the area array. For example, [{"area":"A"},{"area":"B"}]
     * gives [placeholder, "A", "B"], so picking "A" is position 1. An entry without "area" is
     * skipped, which shifts the later positions.
     */
    private void getDescription(JSONArray j) {
        descProducts.clear();
        descProducts.add(" -- Pilih Area PDAM -- ");
        for (int i = 0; i < j.length(); i++) {
            try {
                JSONObject json = j.getJSONObject(i);
                System.out.println("jsonjson:"+json);
                descProducts.add(json.getString("area"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Setting a new adapter puts the spinner back on the first item, the placeholder.
        spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, descProducts));
    }

    /**
     * Builds a modal for validation messages from the custom error layout. Its close button only
     * dismisses it.
     */
    private Dialog createResponDialog(String msg) {
        final Dialog dialog = new Dialog(this);
        // The no-title feature has to be requested before setContentView adds content, or Android
        // throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_error_custom);
        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView txtMessage = (TextView) dialog.findViewById(R.id.message);
        txtMessage.setText(msg);

        dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Builds a modal from the warning layout with two buttons: the positive one leads to
     * DepositTopupActivity, and the close one only dismisses.
     */
    private Dialog createWarningDialog(String msg) {
        //Modal
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_warning_custom);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView txtMessage = (TextView) dialog.findViewById(R.id.message);
        txtMessage.setText(msg);

        dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the modal before starting DepositTopupActivity with fixed rc and respon
                // extras.
                dialog.dismiss();
                Intent i =  new Intent(getApplicationContext(), DepositTopupActivity.class);
                i.putExtra("rc", "jj");
                i.putExtra("respon", "bbb");
                startActivity(i);
            }
        });

        dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
