/*
 * Runs a mobile-credit top-up screen. The user types or picks a destination number, and its first
 * four digits go to a prefix endpoint that returns an operator and its nominals, which fill a
 * three-column grid. Picking a nominal fetches its price. Submitting, after a confirmation dialog,
 * posts the order from a background task, and the reply's result code picks a success, warning or
 * error dialog. The success dialog resets the form when closed, and local broadcasts with action
 * "pushReport" show their message in a report dialog until the activity is destroyed.
 */
package com.dev.mywallet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dev.mywallet.adapter.CardsAdapter;
import com.dev.mywallet.dto.GenericResp;
import com.dev.mywallet.inter.CustomItemClickListener;
import com.dev.mywallet.proses.ApiOkhttp;
import com.dev.mywallet.sessionmanagement.SessionManager;
import com.dev.mywallet.untils_notif.createMessageDialog;
import com.dev.mywallet.untils.EndPoints;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class aa_test extends AppCompatActivity {

    private RecyclerView recyclerView;
    private CardsAdapter cardAdapter;
    /**
     * Span count of the grid built in setLayoutManager.
     */
    private int mColumnCount = 3;
    private EditText inputMsisdn;
    private EditText inputPin;
    private Button btn_submit;
    private Context context;
    /**
     * Last "produk" array returned by the prefix lookup.
     */
    private JSONArray result;
    /**
     * Operator name written by the prefix lookup's response listener and passed to getHarga when a
     * nominal is clicked.
     */
    private String operator;
    private Button btn_contact;

    /**
     * Starts empty so the grid shows nothing; each prefix lookup replaces it with the "nominal"
     * strings, and grid positions index into it.
     */
    private String[] menuText = new String[]{

    };

    private ImageView img;
    private ProgressBar progressBar;
    private TextView txt_harga;
    private String s_msisdn;
    private String s_produk;
    private String s_pin;
    private String kodeAgen;
    private String username;
    /**
     * Sender number, sent as "pengirim" and as the first argument of the order POST.
     */
    private String phoneNumber;
    private TextInputLayout inputLayout;
    private SessionManager session;
    private FirebaseAuth mAuth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aa_test);
        context = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("TopUp Pulsa");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Paired with the unregister call in onDestroy; the receiver stays registered for the
        // whole activity lifetime.
        LocalBroadcastManager.getInstance(this).registerReceiver(mYourBroadcastReceiver, new IntentFilter("pushReport"));
        messageDialog = new createMessageDialog(this);
        session = new SessionManager(getApplicationContext());
        mAuth = FirebaseAuth.getInstance();
        // Sessions of type "1" prefer the signed-in Firebase user's phone number, rewritten from
        // "+62812..." to "0812..."; other types, or no signed-in user, fall back to the stored
        // login phone.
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
        username = session.getUserLogin().getPhone();
        kodeAgen = session.getUserLogin().getKode_agen();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        inputMsisdn = (EditText) findViewById(R.id.msisdn);
        inputPin = (EditText) findViewById(R.id.pin);
        btn_contact = (Button) findViewById(R.id.btn_contact);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        inputLayout = (TextInputLayout) findViewById(R.id.input_layout_pin);
        img = (ImageView) findViewById(R.id.imgOperator);
        txt_harga=(TextView)findViewById(R.id.harga);

        // Runs the operator lookup logic in setImage on every edit of the destination field.
        inputMsisdn.addTextChangedListener(watch);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        setLayoutManager();



        // The click shows the PIN field and price label and fetches the price of the clicked
        // nominal for the current operator.
        cardAdapter = new CardsAdapter(this,menuText, new CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                inputLayout.setVisibility(View.VISIBLE);
                // The position is valid only against the menuText array last passed to the
                // adapter, which each lookup replaces.
                s_produk=menuText[position];
                getHarga(kodeAgen,operator,s_produk);
                txt_harga.setVisibility(View.VISIBLE);

            }
        });
        recyclerView.setAdapter(cardAdapter);
        cardAdapter.notifyDataSetChanged();


        btn_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                // Request code 1; the picked contact row comes back through onActivityResult,
                // which does not check the code.
                startActivityForResult(intent, 1);
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                s_msisdn = inputMsisdn.getText().toString();
                s_pin = inputPin.getText().toString();
                // The product comes from the adapter's own selection, and null means no card is
                // selected.
                s_produk = cardAdapter.getStrSelect();

                // Checks run in order: at least 9 characters of destination, a non-empty PIN, then
                // a chosen product. Only the first failure is shown.
                if (s_msisdn.length() < 9) {
                    messageDialog.createErrorDialog("Cek Nomor Tujuan").show();
                } else if (s_pin.length() < 1) {
                    messageDialog.createErrorDialog("Cek PIN").show();
                } else if (s_produk == null) {
                    messageDialog.createErrorDialog("Pilih Nominal").show();

                } else {
                    String sMessage="";
                    // A destination like "08123456789.2" means the 2nd transaction to that number.
                    // The text shows "ke-2" with the typed value, and the value sent becomes
                    // "2.08123456789".
                    if (s_msisdn.contains(".") && s_msisdn.split("\\.").length > 1) {
                        s_msisdn.split("");
                        String[] parts = s_msisdn.split("\\.");
                        String s_urutan = parts[1];
                        String s_tujuan = parts[0];
                       sMessage = "Anda akan melakukan transaksi ke-" + s_urutan + " nominal " + s_produk + " dengan nomor tujuan " + s_msisdn + "?";
                        s_msisdn = s_urutan + "." + s_tujuan;
                    }else {
                        sMessage = "Anda akan melakukan transaksi " + s_produk + " dengan nomor tujuan " + s_msisdn + "?";
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(aa_test.this);
                    builder.setTitle("Konfirmasi Transaksi");
                    builder.setMessage(sMessage);
                    builder.setCancelable(true);
                    builder.setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The order is sent only when the sender number has more than
                                    // 8 characters; otherwise Yes just closes the dialog.
                                    if (phoneNumber.length() > 8)
                                        transaksi(username, kodeAgen, s_msisdn, s_produk, s_pin, phoneNumber);

                                }
                            });

                    builder.setNegativeButton(
                            "No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    System.out.println("cancel trx");
                                }
                            });

                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }
            }
        });
    }

    /**
     * Looks up the price of one nominal for this agent and operator and shows it in the price
     * label.
     */
    private  void getHarga(String kodeagen,String operator,String kodeproduk){

        // Parameters are appended to the query string as they are, without URL encoding.
        String  url   = EndPoints.url("https://203.0.113.10:82/appservicepayment/request/hargaprodukpulsa?kodeagen=")+kodeagen+"&operator="+operator+"&kodeproduk="+kodeproduk+"";

        StringRequest jsonObjectRequest = new StringRequest (url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String strResp) {
                        System.out.println("responsegetData:" + strResp);
                        try {
                            JSONObject objres = new JSONObject(strResp.toString());
                            // Expects a JSON object with a "harga" string. A parse failure is only
                            // printed and leaves the previous price text in place.
                            String harga = objres.getString("harga");
                            txt_harga.setText(harga);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP failure shows the warning dialog, whose positive
                        // button leads to the deposit screen.
                        createWarningDialog(error.getMessage()).show();
                    }
                });
        // Each call builds a fresh Volley queue for its single request.
        Volley.newRequestQueue(this).add(jsonObjectRequest);
    }

    /**
     * Posts the order off the main thread. The execute array order (email, agent, destination,
     * product, PIN, sender) fixes the params indices used in doInBackground.
     */
    private void transaksi(String s_email, String s_kode_agen, String tujuan, String s_produk, String s_pin,String pengirim) {
        new AsyncTask<String, Void, GenericResp>() {
            ProgressDialog progressDialog;
            private String pesanError;

            // Shows a non-cancelable-looking indeterminate progress dialog that onPostExecute
            // dismisses on every path.
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(aa_test.this, "transaksi..",
                        "request to server..", true);
            }

            @Override
            protected GenericResp doInBackground(String... params) {
                try {
                    ApiOkhttp apiservice = new ApiOkhttp();
                    JSONObject objreq = new JSONObject();
                    try {
                        // Only params 1 to 5 go into the body; params[0] is not sent.
                        objreq.put("kodeagen", params[1]);
                        objreq.put("tujuan", params[2]);
                        objreq.put("produk", params[3]);
                        objreq.put("pin", params[4]);
                        objreq.put("pengirim", params[5]);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Network, parsing and null-response exceptions all land in the catch below,
                    // which keeps their message for onPostExecute.
                    String respon = apiservice.POST(params[5], EndPoints.url("https://203.0.113.10:82/appservicepayment/transaksi/pulsanokode"), objreq.toString());
                    System.out.println("response:" + respon.trim());
                    Gson gson = new Gson();
                    // An empty reply makes Gson return null, which onPostExecute reports as a
                    // connection failure because pesanError stays null.
                    return gson.fromJson(respon, GenericResp.class);
                } catch (Exception e) {
                    pesanError = e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(GenericResp s) {
                progressDialog.dismiss();
                if (s == null) {
                    // A missing message or one containing "failed to connect" becomes the generic
                    // connection error; any other exception message is shown as it is.
                    if (pesanError == null || pesanError.contains("failed to connect")) {
                        messageDialog.createErrorDialog("Gagal terhubung ke server").show();
                    } else {
                        messageDialog.createErrorDialog(pesanError).show();
                    }
                } else {
                    if (s.isSuccess()) {
                        String rc;
                        String respon;
                        System.out.println("isSuccess:" + s.getData());
                        System.out.println("startService:");
                        // The data map must hold "rc" and "respon" on a successful reply.
                        rc = s.getData().get("rc").toString();
                        respon = s.getData().get("respon").toString();
                        System.out.println("respon:" + respon);
                        // "01" opens the success dialog that resets the form, "0002" opens the
                        // warning dialog offering a deposit, and any other code shows "respon" as
                        // an error.
                        if (rc.equalsIgnoreCase("01")) {
                            System.out.println("rc:" + rc);
                            createResponDialog(s.getData().get("respon").toString()).show();
                        }else if (rc.equalsIgnoreCase("0002")){
                            createWarningDialog(s.getData().get("respon").toString()).show();

                        }
                        else {
                            messageDialog.createErrorDialog(s.getData().get("respon").toString()).show();
                        }
                    } else {
                        // An unsuccessful reply shows its "error" entry as a short toast.
                        Toast.makeText(aa_test.this, s.getData().get("error").toString(), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }.execute(new String[]{s_email,s_kode_agen,tujuan,s_produk,s_pin,pengirim});
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check whether the result is ok
        System.out.println("resultCode:"+resultCode);
        // Cancelled picks return without touching the form; data's URI points at the chosen phone
        // row.
        if (resultCode == RESULT_OK) {
            String phoneNo = null;
            Uri uri = data.getData();

            // managedQuery ties the cursor's lifetime to this activity.
            Cursor cursor = managedQuery(uri, null, null, null, null);
            if (cursor.moveToFirst()) {

                phoneNo = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Dashes and spaces are removed and "+62" becomes "0", so "+62 812-3456" becomes
                // "08123456".
                phoneNo  =phoneNo.replace("-","");
                phoneNo = phoneNo.replace(" ","");
                phoneNo = phoneNo.replace("+62","0");
                // setText fires the text watcher, which runs setImage with the full length, and
                // setImage2 then queries the prefix again.
                inputMsisdn.setText(phoneNo);
                setImage2(phoneNo);
            }
        }
    }

    TextWatcher watch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            final StringBuilder value = new StringBuilder(s.length()).append(s);
            String s_limit =inputMsisdn.getText().toString();
            // s.length() equals the field's full text length here, which setImage uses to choose a
            // case.
            setImage(s_limit, s.length());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Decides by text length whether to look up the operator or clear the operator state.
     */
    private void setImage(String s, int lenght) {
        // At exactly four characters the whole text is the prefix, so typing "0812" triggers one
        // lookup.
        if (lenght == 4) {

            operator = getData(s);
        } else if (lenght < 4) {
            img.setVisibility(View.INVISIBLE);
            inputLayout.setVisibility(View.INVISIBLE);
            txt_harga.setVisibility(View.INVISIBLE);
            menuText=new String[]{};
            cardAdapter.notifyData(menuText);
        } else {
            System.out.println("masuk jumlah digit:" + lenght);
            // only look up the operator again while no operator image is shown
            if (img.getVisibility() != View.VISIBLE) {
                System.out.println("masuk s_prefix:" + s);
                // Safe because this branch runs only for lengths above four; "08123" gives "0812".
                String prefix = s.substring(0, 4);
                System.out.println("masuk prefix:" + prefix);


                operator = getData(prefix);
            }
        }


    }

    /**
     * Used for picked contacts: any number of four or more characters is looked up, even while an
     * operator image is already shown.
     */
    private void setImage2(String s) {
        int ln = s.length();
        if (ln >= 4) {
            String prefix = s.substring(0, 4);

            operator = getData(prefix);
        }
    }

    /**
     * Shows the spinner and queues a GET for the prefix. The response listener later sets
     * operator, result, the image and the grid. The value returned is whatever operator held when
     * the request was queued.
     */
    private String getData(String kode) {

        progressBar.setVisibility(View.VISIBLE);

        StringRequest jsonObjectRequest = new StringRequest(EndPoints.url("https://203.0.113.10:82/appservicepayment/request/getprodukpulsaprefik/") + kode,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = null;
                        try {
                            // The spinner is hidden only when a response arrives.
                            progressBar.setVisibility(View.GONE);
                            jsonObject = new JSONObject(response);
                            operator = jsonObject.getString("operator");
                            result = jsonObject.getJSONArray("produk");
                            getOperatorImg(operator);
                            getDescription(result);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        Volley.newRequestQueue(this).add(jsonObjectRequest);
        return operator;

    }

    /**
     * Replaces menuText with the "nominal" strings and hands the new array to the adapter.
     */
    private void getDescription(JSONArray result) {
        menuText = toStringArray(result);
        System.out.println("masuk getDescription=" + menuText);
        cardAdapter.notifyData(menuText);
    }

    /**
     * Matches the name case-insensitively against six known operators. A null or unknown name
     * hides the image, and then setImage repeats lookups on longer input.
     */
    private void getOperatorImg(String operator) {
        System.out.println("Operator = " + operator);
        if (operator != null) {
            img.setVisibility(View.VISIBLE);
            if (operator.equalsIgnoreCase("axis"))
                img.setImageResource(R.drawable.ic_axis);
            else if (operator.equalsIgnoreCase("XL"))
                img.setImageResource(R.drawable.icon_xl);
            else if (operator.equalsIgnoreCase("INDOSAT"))
                img.setImageResource(R.drawable.icon_indosat);
            else if (operator.equalsIgnoreCase("TELKOMSEL"))
                img.setImageResource(R.drawable.icon_telkomsel);
            else if (operator.equalsIgnoreCase("THREE"))
                img.setImageResource(R.drawable.icon_three);
            else if (operator.equalsIgnoreCase("SMARTFREN"))
                img.setImageResource(R.drawable.icon_smart);
            else
                img.setVisibility(View.INVISIBLE);
        } else {
            img.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns null for a null array. An element without a "nominal" string leaves a null slot at
     * its index, so positions still line up with the JSON array.
     */
    private static String[] toStringArray(JSONArray array) {
        if (array == null)
            return null;
        String[] arr = new String[array.length()];

        for (int i = 0; i < array.length(); i++) {
            try {
                arr[i] = array.getJSONObject(i).getString("nominal");
                System.out.println("masuk arr==" + arr[i]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return arr;
    }

    private void setLayoutManager() {
        recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
    }

    /**
     * Shared by createResponDialog and createLaporanDialog: whichever runs first builds
     * dialogRespon and its close and dismiss behaviour, and later calls only change txt_msgs.
     */
    private createMessageDialog messageDialog;
    private Dialog dialogRespon;
    private TextView txt_msgs;

    /**
     * Clearing the destination fires the watcher with length 0, and the explicit setImage call
     * hides the same views again.
     */
    private void refreshForm() {
        inputMsisdn.setText("");
        inputPin.setText("");
        setImage("", 0);

    }

    /**
     * Builds the success dialog once and reuses it; later calls only update the message text.
     */
    private Dialog createResponDialog(String msg) {
        if (dialogRespon == null) {
            dialogRespon = new Dialog(aa_test.this);
            // requestFeature must run before setContentView or the window throws.
            dialogRespon.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialogRespon.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            dialogRespon.setContentView(R.layout.aa);
            dialogRespon.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            txt_msgs = (TextView) dialogRespon.findViewById(R.id.message);
            txt_msgs.setText(msg);
            // The close button and any other dismissal both reset the form, so refreshForm can run
            // twice per close.
            dialogRespon.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshForm();
                    dialogRespon.dismiss();
                }
            });
            dialogRespon.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    refreshForm();
                }
            });
        } else {
            txt_msgs.setText(msg);
        }
        return dialogRespon;
    }

    /**
     * Builds a new warning dialog on every call, unlike the shared success and report dialog.
     */
    private Dialog createWarningDialog(String msg) {
        final Dialog dialog = new Dialog(aa_test.this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_warning_custom);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView sMessage = (TextView) dialog.findViewById(R.id.message);
        sMessage.setText(msg);
        dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The positive button opens DepositTopupActivity with fixed "rc" and "respon"
                // extras.
                Intent intent=new Intent(getApplicationContext(), DepositTopupActivity.class);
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
     * Report variant of the shared dialog: built this way first, its close button and dismissal
     * leave the form as it is.
     */
    private Dialog createLaporanDialog(String msg) {
        if (dialogRespon == null) {
            dialogRespon = new Dialog(aa_test.this);
            dialogRespon.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialogRespon.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            dialogRespon.setContentView(R.layout.aa);
            dialogRespon.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            txt_msgs = (TextView) dialogRespon.findViewById(R.id.message);
            txt_msgs.setText(msg);
            dialogRespon.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogRespon.dismiss();
                }
            });
            dialogRespon.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        } else {
            txt_msgs.setText(msg);
        }
        return dialogRespon;
    }

    /**
     * Shows the broadcast's "message" extra in the report dialog.
     */
    private void handlePushNotification(Intent intent) {
        final String msg2 = intent.getStringExtra("message");
        createLaporanDialog(msg2).show();

    }

    /**
     * Receives "pushReport" broadcasts from LocalBroadcastManager registered in onCreate.
     */
    private final BroadcastReceiver mYourBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handlePushNotification(intent);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering here keeps the broadcast manager from holding and calling into a destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mYourBroadcastReceiver);
    }
}
