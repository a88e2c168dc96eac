/*
 * Sends a markup setting for the logged-in agent. The markup and PIN form is validated, then
 * posted as JSON to the markup endpoint on an AsyncTask. The class also serves as a base through
 * three hooks: layout(), produkDipilih() and kodeProduk(). Here they give the general layout,
 * always pass, and return no product code; MarkupperProdukActivity overrides them to add a product
 * spinner. A success dialog closes the screen when dismissed.
 */
package com.dev.mywallet;

import com.dev.mywallet.untils.EndPoints;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dev.mywallet.dto.GenericResp;
import com.dev.mywallet.proses.ApiOkhttp;
import com.dev.mywallet.sessionmanagement.SessionManager;
import com.dev.mywallet.untils_notif.createMessageDialog;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkupDownlineActivity extends AppCompatActivity {

    private EditText inputMarkup;
    private EditText inputPin;
    private Button btn_submit;
    /**
     * This is protected so the subclass can show its own error dialogs, such as when the product
     * list fails to load.
     */
    protected createMessageDialog messageDialog;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from the layout() hook before any findViewById, so every layout
        // returned must contain the toolbar, markup, pin and btn_submit ids.
        setContentView(layout());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        session = new SessionManager(getApplicationContext());
        messageDialog = new createMessageDialog(this);

        inputMarkup = (EditText) findViewById(R.id.markup);
        inputPin = (EditText) findViewById(R.id.pin);
        btn_submit = (Button) findViewById(R.id.btn_submit);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s_markup = inputMarkup.getText().toString().trim();
                String s_pin = inputPin.getText().toString().trim();

                // The product check runs first; in this class it always passes, so only markup and
                // PIN are checked.
                if (!produkDipilih()) {
                    messageDialog.createErrorDialog("Pilih Produk").show();
                } else if (TextUtils.isEmpty(s_markup)) {
                    messageDialog.createErrorDialog("Input Markup").show();
                } else if (TextUtils.isEmpty(s_pin)) {
                    messageDialog.createErrorDialog("Cek PIN").show();
                } else {
                    // kodeProduk() is read at tap time, so the subclass sends whichever product is
                    // selected when submit is pressed.
                    setMarkup(session.getUserLogin().getKode_agen(), s_pin, s_markup, kodeProduk());
                }
            }
        });
    }

    // the general markup; MarkupperProdukActivity sets it for one product
    protected int layout() {
        return R.layout.activity_markup_downline;
    }

    /**
     * Hook: the base form has no product choice, so it always returns true.
     */
    protected boolean produkDipilih() {
        return true;
    }

    /**
     * Hook: null means no specific product. Android's JSONObject.put with a null value removes the
     * key, so the body then has no "kodeproduk".
     */
    protected String kodeProduk() {
        return null;
    }

    private void setMarkup(String kodeAgen, String pin, String markup, String kodeProduk) {
        new AsyncTask<String, Void, GenericResp>() {
            ProgressDialog progressDialog;
            String pesanError;

            // The progress dialog and error text belong to this task instance, one per submit.
            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(MarkupDownlineActivity.this, "Setting Markup..", "request to server..", true);
            }

            @Override
            protected GenericResp doInBackground(String... params) {
                try {
                    JSONObject paramJson = new JSONObject();
                    try {
                        // The indices follow execute(kodeAgen, pin, markup, kodeProduk) below;
                        // both must change together.
                        paramJson.put("kodeagen", params[0]);
                        paramJson.put("pin", params[1]);
                        paramJson.put("markup", params[2]);
                        paramJson.put("kodeproduk", params[3]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The agent code in params[0] is passed again as the first argument of POST.
                    String response = ApiOkhttp.POST(params[0], EndPoints.url(EndPoints.URL_MARKUP), paramJson.toString());
                    return new Gson().fromJson(response, GenericResp.class);
                } catch (Exception e) {
                    pesanError = e.getMessage();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GenericResp result) {
                progressDialog.dismiss();
                if (result == null) {
                    messageDialog.createErrorDialog(pesanError).show();
                } else if (result.isSuccess()) {
                    // On success the text is the "message" entry of the data; the screen finishes
                    // when the dialog is dismissed.
                    Dialog dialog = messageDialog.createSuccessDialog(result.getData().get("message").toString());
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            finish();
                        }
                    });
                    dialog.show();
                } else {
                    // On failure the text shown is the "error" entry of the response data.
                    messageDialog.createErrorDialog(result.getData().get("error").toString()).show();
                }
            }
        }.execute(kodeAgen, pin, markup, kodeProduk);
    }
}
