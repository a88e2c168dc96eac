/*
 * Lists seven bill-payment categories with icons and routes a tapped row to the matching
 * transaction screen, passing a display title as an intent extra. The base server URL is resolved
 * from preferences with the same "NULL" fallback that PaymentActivity uses, and inquiry's
 * background thread reads it. inquiry posts the customer's details to "/transaksi/inquiry" and
 * parses a GenericResp. It then opens ResponPulsaActivity, shows a warning dialog or toasts the
 * server error. Unlike PaymentActivity's warning dialog, the one here also offers a button that
 * leads to DepositTopupActivity.
 */
package com.dev.mywallet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.mywallet.adapter.CustomListAdapter;
import com.dev.mywallet.dto.GenericResp;
import com.dev.mywallet.proses.ApiOkhttp;
import com.dev.mywallet.untils.EndPoints;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentListActivity extends AppCompatActivity {
    ListView list;

    /**
     * itemname and imgid are parallel arrays of seven entries each. CustomListAdapter pairs them
     * by index and onItemClick routes by the same index, so reordering or adding a category means
     * changing both arrays and the position chain together.
     */
    String[] itemname ={
            "PLN Pasca",
            "BPJS Kesehatan",
            "Telkom",
            "PDAM",
            "Pulsa Pascabayar",
            "TV Berlangganan",
            "Multifinance"
    };

    Integer[] imgid={
            R.drawable.ic_4plnpasc,
            R.drawable.ic_5bpjs,
            R.drawable.ic_telkom,
            R.drawable.pdam,
            R.drawable.ic_handphone,
            R.drawable.ic_tv,
            R.drawable.ic_finance
    };
    CustomListAdapter adapter;
    private String urlserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_list);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing preference yields "NULL", which the check below matches while ignoring case to
        // select the EndPoints fallback.
        urlserver = sharedPref.getString("prefUrl","NULL");
        if(urlserver.equalsIgnoreCase("NULL")){
            urlserver = EndPoints.url("https://203.0.113.10:82/appservicepayment");
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Pembayaran");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        CustomListAdapter adapter = new CustomListAdapter(this, itemname, imgid);
        list=(ListView)findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String Slecteditem= itemname[+position];
                // Positions 0–2 and 5 open TransaksiPascaActivity with a "title" extra. Position 3
                // opens TransaksiPdamActivity, and positions 4 and 6 open PaymentActivity; these
                // use a "judul" extra, the key PaymentActivity reads. Titles need not match the
                // list label: row 0 "PLN Pasca" sends "PLN Pascabayar", and row 6 "Multifinance"
                // sends "Multi Finance".
                if(position == 0){
                    Intent intent = new Intent(PaymentListActivity.this, TransaksiPascaActivity.class);
                    intent.putExtra("title", "PLN Pascabayar");
                    startActivity(intent);
                }else if(position == 1) {
                    Intent intent = new Intent(PaymentListActivity.this, TransaksiPascaActivity.class);
                    intent.putExtra("title", "BPJS Kesehatan");
                    startActivity(intent);
                }else if(position == 2) {
                    Intent intent = new Intent(PaymentListActivity.this, TransaksiPascaActivity.class);
                    intent.putExtra("title", "Telkom");
                    startActivity(intent);
                }else if(position == 3) {
                    Intent i = new Intent(getApplicationContext(), TransaksiPdamActivity.class);
                    i.putExtra("judul", "PDAM");
                    startActivity(i);
                }else if(position == 4) {
                    Intent i = new Intent(getApplicationContext(), PaymentActivity.class);
                    i.putExtra("judul", "Pulsa Pascabayar");
                    startActivity(i);
                }else if(position == 5) {
                    Intent i = new Intent(getApplicationContext(), TransaksiPascaActivity.class);
                    i.putExtra("title", "TV Langganan");
                    startActivity(i);
                }else if(position == 6) {
                    Intent i = new Intent(getApplicationContext(), PaymentActivity.class);
                    i.putExtra("judul", "Multi Finance");
                    startActivity(i);
                }else{
                    Intent i = new Intent(getApplicationContext(), PaymentActivity.class);
                    i.putExtra("judul", "Lain-lain");
                    startActivity(i);
                }

            }
        });
    }

    /**
     * Mirrors PaymentActivity.inquiry: execute passes username, msisdn, produk, txid, the literal
     * "url" and kodeAgen, and only params[0..2] go into the JSON body. It differs in the success
     * code it accepts and the screen it opens.
     */
    private void inquiry(String kodeAgen, String username, String msisdn, String produk, String txid, String url){
        new AsyncTask<String,Void,GenericResp>(){
            ProgressDialog progressDialog;
            String pesanError;
            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(PaymentListActivity.this, "transaksi..", "request to server..", true);
            }
            @Override
            protected GenericResp doInBackground(String... params) {
                // Any failure while building, posting or parsing is caught. Its message is kept in
                // pesanError and null is returned, so onPostExecute shows the error dialog.
                try {
                    ApiOkhttp fetch = new ApiOkhttp();
                    JSONObject js = new JSONObject();
                    try {
                        js.put("username",params[0]);
                        js.put("idpelanggan",params[1]);
                        js.put("produk",params[2]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // urlserver is the field set in onCreate, read here on the background thread.
                    String response = fetch.POST(params[5], urlserver + "/transaksi/inquiry", js.toString());
                    System.out.println("response:"+response.trim());
                    return new Gson().fromJson(response,GenericResp.class);
                }catch (Exception e){
                    System.out.println("response:"+e.getMessage());
                    pesanError = e.getMessage();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GenericResp genericResp) {
                progressDialog.dismiss();
                if(genericResp == null){
                    createResponDialog(pesanError).show();
                } else {
                    if (genericResp.isSuccess()) {
                        System.out.println("isSuccess:"+genericResp.getData());
                        System.out.println("startService:");

                        String rc = genericResp.getData().get("rc").toString();
                        System.out.println("respon:"+genericResp.getData().get("respon").toString());
                        // Success here is rc "01", compared as text while ignoring case. "01"
                        // opens ResponPulsaActivity with rc and respon, while "1", "0" or other
                        // codes show respon in the warning dialog.
                        if (rc.equalsIgnoreCase("01")) {

                            System.out.println("rc:"+rc);
                            Intent intent = new Intent(PaymentListActivity.this, ResponPulsaActivity.class);
                            intent.putExtra("rc", genericResp.getData().get("rc").toString());
                            intent.putExtra("respon", genericResp.getData().get("respon").toString());
                            startActivity(intent);
                        }else {
                            createWarningDialog(genericResp.getData().get("respon").toString()).show();
                        }

                    }else{
                        // When isSuccess is false, the "error" entry of the data is shown as a
                        // short toast.
                        Toast.makeText(PaymentListActivity.this, genericResp.getData().get("error").toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }


        // kodeAgen (params[5]) is the first argument of POST
        }.execute(username,msisdn,produk,txid,"url",kodeAgen);
    }

    /**
     * Uses the same formatting as PaymentActivity.convertCurrency: the default locale's currency
     * pattern with "Rp. ", '.' grouping and ',' decimals. Under a two-fraction-digit pattern, 2500
     * prints as "Rp. 2.500,00".
     */
    private String convertCurrency(int mAmount){
        DecimalFormat formatter = (DecimalFormat) DecimalFormat.getCurrencyInstance();
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();

        symbols.setCurrencySymbol("Rp. ");
        symbols.setMonetaryDecimalSeparator(',');
        symbols.setGroupingSeparator('.');
        formatter.setDecimalFormatSymbols(symbols);
        return formatter.format(mAmount);
    }
    /**
     * The window feature is requested before setContentView, as Android requires. The dialog is
     * returned unshown, and its close button only dismisses it.
     */
    private Dialog createResponDialog(String message) {
        Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_error_custom);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView text = (TextView) dialog.findViewById(R.id.message);
        text.setText(message);
        (dialog.findViewById(R.id.close_button)).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                dialog.dismiss();
            }
        });
        return dialog;
    }
    /**
     * Unlike PaymentActivity's version, this warning layout has a positive button that dismisses
     * the dialog and opens DepositTopupActivity. Its rc and respon extras are fixed literal
     * strings, not values from the inquiry reply.
     */
    private Dialog createWarningDialog(String message) {
        Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_warning_custom);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView text = (TextView) dialog.findViewById(R.id.message);
        text.setText(message);
        (dialog.findViewById(R.id.positive_button)).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                dialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), DepositTopupActivity.class);
                intent.putExtra("rc", "jj");
                intent.putExtra("respon", "bbb");
                startActivity(intent);
            }
        });
        (dialog.findViewById(R.id.close_button)).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                dialog.dismiss();
            }
        });

        return dialog;
    }
}
