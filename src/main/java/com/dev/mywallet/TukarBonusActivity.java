/*
 * Lets a logged-in agent exchange bonus balance, either all of it or a typed amount, after
 * confirming with a PIN. onCreate wires the toolbar, the radio group and the submit button, then
 * starts getAccount to fill the bonus label. The radio group toggles the shared all flag, and the
 * submit handler reads it to choose between the literal nominal "all" and the typed amount.
 * Submitting validates the input and asks for confirmation. Only the Yes button calls tukarbonus,
 * whose background POST result either opens ResponPulsaActivity or shows an error.
 */
package com.dev.mywallet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.mywallet.dto.GenericResp;
import com.dev.mywallet.model.User;
import com.dev.mywallet.proses.ApiOkhttp;
import com.dev.mywallet.sessionmanagement.SessionManager;
import com.dev.mywallet.untils.EndPoints;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class TukarBonusActivity extends AppCompatActivity {
    private Button btn_submit;
    private Button button;
    private LinearLayout linearLayout;
    private ProgressBar progressBar;
    private SessionManager session;
    private EditText inputNominal, inputPin;
    private RadioGroup radioGroup;
    /**
     * Starts true, so submitting before touching the radio group exchanges everything; the radio
     * listener keeps it in step with the checked button.
     */
    boolean all=true;
    /**
     * Filled by the submit handler and read later by the confirmation Yes handler, so the request
     * uses the values from the last submit click.
     */
    String s_pin, s_nominal, phoneNumber,kodeAgen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tukar_bonus);
        session = new SessionManager(getApplicationContext());
        phoneNumber = session.getUserLogin().getPhone();
        // The agent code used for the exchange comes from the kode_agen preference, while the
        // balance lookup at the end of onCreate uses the code stored on the User object.
        kodeAgen = SessionManager.getPreferences(this, "kode_agen");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Tukar Bonus");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        linearLayout = (LinearLayout) findViewById(R.id.layoutoption);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        inputNominal = (EditText) findViewById(R.id.msisdn);
        inputPin = (EditText) findViewById(R.id.pin);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        radioGroup = (RadioGroup) findViewById(R.id.myRadioGroup);

        final User user = session.getUserLogin();
        final String token = session.getPref("token");
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.all) {
                    all = true;
                    // INVISIBLE hides the amount row but keeps its space, so the layout does not
                    // shift when the options are toggled.
                    linearLayout.setVisibility(View.INVISIBLE);
                }else{
                    all = false;
                    // Focus moves to the amount field as soon as it becomes visible, ready for
                    // typing.
                    inputNominal.requestFocus();
                    linearLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("btn_submit click");
                s_pin = inputPin.getText().toString();

                String message;
                //get opsi
                if(all==true){
                    // With all selected the nominal is the literal "all", which always passes the
                    // length check below, so only the PIN is validated in that mode.
                    s_nominal = "all";
                    message ="Anda akan menukar semua bonus ?";
                }else{
                    s_nominal = inputNominal.getText().toString();
                    message ="Anda akan melakukan tukar bonus sebesar "+s_nominal+" ?";
                }

                // Checks run in order and stop at the first failure: first an empty typed amount,
                // then an empty PIN. For example, an empty amount with a filled PIN shows only Cek
                // Nominal Transfer and no request is sent.
                if (s_nominal.length()<1) {
                    createResponDialog("Cek Nominal Transfer").show();
                }else if (s_pin.length()<1) {
                    createResponDialog("Cek PIN").show();
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(TukarBonusActivity.this);
                    builder.setTitle("Konfirmasi Transaksi");
                    builder.setMessage(message);
                    builder.setCancelable(true);
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The request is sent only from this button; No just logs, and
                            // cancelling the dialog does nothing.
                            tukarbonus(
                                    kodeAgen,
                                    s_nominal,
                                    s_pin,
                                    phoneNumber,token);
                        }
                    });
                    builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.out.println("cancel trx");
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });

        // Loads the bonus balance into textViewBonus when the screen opens; the progress bar stays
        // visible until that request finishes.
        getAccount(user.getKode_agen(),"1234",token);
    }

    /**
     * Runs the exchange request off the main thread. execute passes kodeAgen, nominal, pin and
     * phone, which doInBackground reads by position as strings[0] to strings[3].
     */
    private void tukarbonus(final String kodeAgen,final String nominal, final String pin,final String phone, final String token){
        AsyncTask<String, Void, GenericResp> myTask = new AsyncTask<String, Void, GenericResp>()
        {
            ProgressDialog progressDialog;
            String pesanError;
            @Override
            protected void onPreExecute() {
                // An indeterminate progress dialog covers the screen until onPostExecute dismisses
                // it.
                progressDialog = ProgressDialog.show(TukarBonusActivity.this, "request..","Tukar bonus..", true);
            }

            @Override
            protected GenericResp doInBackground(String... strings) {
                try{
                    ApiOkhttp apiOkhttp = new ApiOkhttp();
                    JSONObject jsonObject = new JSONObject();
                    // A JSONException here is only printed, so the request still goes out with
                    // whichever keys were added before it.
                    try {
                        jsonObject.put("kodeagen", strings[0]);
                        jsonObject.put("nominal", strings[1]);
                        jsonObject.put("pin", strings[2]);
                        jsonObject.put("pengirim", strings[3]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The phone number in strings[3] is both the first POST argument and the
                    // pengirim field of the body.
                    String response = ApiOkhttp.POST(strings[3],EndPoints.url("https://203.0.113.10:82/appservicepayment/request/tukarbonus"), jsonObject.toString());
                    System.out.println("response:"+response.trim());
                    return new Gson().fromJson(response, GenericResp.class);
                }catch (Exception e){
                    pesanError = e.getMessage();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GenericResp transferBonusdto) {
                // Runs on the main thread; the progress dialog is dismissed before any branch, so
                // it never stays up.
                progressDialog.dismiss();
                if (transferBonusdto == null) {
                    // pesanError holds the exception message, which may itself be null.
                    createResponDialog(pesanError).show();
                } else if (transferBonusdto.isSuccess()) {
                    System.out.println("isSuccess:" + transferBonusdto.getData());
                    System.out.println("startService:");
                    // On a successful reply, rc and respon are read from its data and forwarded as
                    // extras to ResponPulsaActivity. finish() then removes this screen so Back
                    // does not return to the form.
                    String rc = transferBonusdto.getData().get("rc").toString();
                    String respon = transferBonusdto.getData().get("respon").toString();
                    System.out.println("respon:"+respon);
                    System.out.println("rc:"+rc);

                    Intent i = new Intent(TukarBonusActivity.this, ResponPulsaActivity.class);
                    i.putExtra("rc", transferBonusdto.getData().get("rc").toString());
                    i.putExtra("respon", transferBonusdto.getData().get("respon").toString());
                    startActivity(i);
                    finish();
                } else {
                    // On a reply marked unsuccessful, the data entry "error" is shown as a short
                    // toast and the form stays open.
                    Toast.makeText(TukarBonusActivity.this, transferBonusdto.getData().get("error").toString(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        myTask.execute(kodeAgen, nominal, pin, phone);
    }

    /**
     * Builds but does not show an untitled dialog using dialog_error_custom with the given
     * message; callers must call show() on the result.
     */
    private Dialog createResponDialog(String message) {
        final Dialog dialog = new Dialog(this);
        // requestFeature must come before setContentView, because Android throws once content has
        // been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_error_custom);
        // A transparent window background lets only the custom layout's own drawing show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtMessage = (TextView)dialog.findViewById(R.id.message);
        txtMessage.setText(message);

        // The close button only dismisses the dialog and has no other effect.
        View dialogButton = dialog.findViewById(R.id.close_button);
        // Set the button which will close the dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Fetches the agent account and shows its bonus. The background step returns the raw trimmed
     * response, and the main thread parses it, expecting a data object with a bonus field.
     */
    private void getAccount(final String KodeAgen,
                            final String pin,
                            final String token) {
        AsyncTask<String, Void, String> myTask = new AsyncTask<String, Void, String>() {
            String pesanError;
            TextView txtBonus;
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    ApiOkhttp apiOkhttp = new ApiOkhttp();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("kodeagen", strings[0]);
                        jsonObject.put("pin", strings[1]);
                        jsonObject.put("token", strings[2]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // KodeAgen, the same value as strings[0], is also passed as the first POST
                    // argument.
                    String response = ApiOkhttp.POST(KodeAgen, EndPoints.url("https://203.0.113.10:82/appservicepayment/request/getaccountagen"), jsonObject.toString());
                    System.out.println("masuk response:"+response.trim());
                    return response.trim();

                }catch (Exception e){
                    pesanError = e.getMessage();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String response) {
                // The progress bar is hidden whatever the outcome, including failure.
                progressBar.setVisibility(View.GONE);
                if (response == null) {
                    // A failed request leaves the bonus text as the layout set it, with no message
                    // to the user.
                    return;
                } else {
                    txtBonus = (TextView)findViewById(R.id.textViewBonus);
                    System.out.println("Respon Sukses");
                    try {
                        // For example, a body {"data":{"bonus":"5000"}} yields the label "Bonus:
                        // 5000"; a missing data or bonus key throws JSONException, which is only
                        // printed.
                        JSONObject mainObject = new JSONObject(response);
                        JSONObject data = mainObject.getJSONObject("data");
                        String saldobonus = data.getString("bonus");
                        txtBonus.setText("Bonus: "+ saldobonus);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        myTask.execute(KodeAgen, pin, token);
    }

}
