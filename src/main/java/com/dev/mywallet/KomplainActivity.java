/*
 * Runs a complaint chat with customer service. The thread is loaded from the local database into a
 * list shown by a RecyclerView. The send button checks the message, asks for confirmation and then
 * calls Kirim. Kirim posts the phone number and message in the background and, on success, appends
 * the sent message and the service reply to both the database and the shown list. The phone number
 * is chosen once in onCreate, then used for sending and handed to the adapter.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.mywallet.adapter.ChatThreadAdapter;
import com.dev.mywallet.dto.GenericResp;
import com.dev.mywallet.helper.DBHandler;
import com.dev.mywallet.model.ChatMessage;
import com.dev.mywallet.proses.ApiOkhttp;
import com.dev.mywallet.sessionmanagement.SessionManager;
import com.dev.mywallet.untils.EndPoints;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class KomplainActivity extends AppCompatActivity {
    private Button btn_submit;
    private EditText inputPesan;
    private FirebaseAuth mAuth;
    private DBHandler dbHandler;
    private List<ChatMessage> chatList;
    private ChatThreadAdapter chatAdapter;
    private RecyclerView recyclerView;
    /**
     * phoneNumber is set in onCreate. s_pesan holds the text read on the latest send click and is
     * what the Yes button passes to Kirim.
     */
    String phoneNumber, s_pesan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_komplain);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Kirim Pesan");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mAuth = FirebaseAuth.getInstance();
        SessionManager session = new SessionManager(getApplicationContext());
        // The Firebase phone number is used only when the session type is 1 and a Firebase user is
        // signed in; otherwise the phone stored with the session login is used.
        if ("1".equals(session.getType()) && mAuth.getCurrentUser() != null) {
            // Convert the international +62 prefix to a local number
            phoneNumber = mAuth.getCurrentUser().getPhoneNumber();
            phoneNumber=phoneNumber.replace("+62","0");
            System.out.println("phoneNumber="+phoneNumber);
        }
        else {
            phoneNumber = session.getUserLogin().getPhone();
        }
        dbHandler = new DBHandler(this);
        // chatList is the same list instance the adapter displays, so Kirim appends to it and
        // notifies the adapter instead of reloading from the database.
        chatList = dbHandler.getDataChat();
        chatAdapter = new ChatThreadAdapter(this, chatList, phoneNumber);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(chatAdapter);
        btn_submit=(Button)findViewById(R.id.btn_submit);
        inputPesan=(EditText) findViewById(R.id.txtPesan);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                s_pesan=inputPesan.getText().toString();
                // An empty message shows the error dialog and never reaches the confirmation step.
                if (s_pesan.length()<1){
                    createResponDialog("Pesan tidak boleh kosong").show();
                }
                else {
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(KomplainActivity.this);
                    alertDialogBuilder.setTitle("Konfirmasi");
                    alertDialogBuilder.setMessage("Kirim pesan ke customer service ?");
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sending also needs a phone number longer than eight characters.
                            // Otherwise Yes just closes the dialog and nothing is sent.
                            if (phoneNumber != null && phoneNumber.length()>8){
                                Kirim(phoneNumber,s_pesan);
                            }
                        }
                    });

                    alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int which) {
                            System.out.println("cancel trx");
                        }
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        });
    }
    /**
     * Builds a borderless error dialog from a custom layout. The transparent window background
     * lets the layout's own shape show, and the close button only dismisses it. The dialog is
     * returned unshown, so callers must call show().
     */
    private Dialog createResponDialog(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_error_custom);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView messageText = (TextView) dialog.findViewById(R.id.message);
        messageText.setText(message);
        dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }
    /**
     * Built the same way as createResponDialog, but its positive button also opens the deposit
     * top-up screen after dismissing.
     */
    private Dialog createWarningDialog(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_warning_custom);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView messageText = (TextView) dialog.findViewById(R.id.message);
        messageText.setText(message);
        dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i=new Intent(getApplicationContext(),DepositTopupActivity.class);
                i.putExtra("rc","jj");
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
    /**
     * The parameters shadow the fields of the same names, so the task captures the values passed
     * in. onPostExecute stores exactly the phone and text that were sent, even if the fields
     * change meanwhile.
     */
    private void Kirim(String phoneNumber,String s_pesan){
        new AsyncTask<String,Void, GenericResp>() {
            String pesanError;
            ProgressDialog progressDialog;
            @Override
            protected void onPreExecute() {
                // The progress dialog is shown on the UI thread before the request starts, and
                // every path through onPostExecute dismisses it first.
                progressDialog = ProgressDialog.show(KomplainActivity.this,
                        "send..", "kirim pesan..", true);
            }
            @Override
            protected GenericResp doInBackground(String... strings) {
                String response = null;
                try {
                    ApiOkhttp okhttp = new ApiOkhttp();
                    JSONObject values = new JSONObject();
                    try {
                        values.put("username",strings[0]);
                        values.put("message",strings[1]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String baseUrl = EndPoints.url("https://203.0.113.10:82/appservicepayment/request/komplain");
                    // The phone number is both the username field of the body and the first
                    // argument to POST.
                    response = okhttp.POST(strings[0],baseUrl,
                            values.toString());
                    System.out.println("response:"+response.trim());
                    // A null response fails at trim and a reply that is not GenericResp JSON fails
                    // here. Either way pesanError takes the exception message and the task yields
                    // null.
                    return new Gson().fromJson(response, GenericResp.class);
                } catch (Exception e) {
                    pesanError=e.getMessage();
                }
                return null;
            }

            @Override
            protected void onPostExecute(GenericResp genericResp) {
                progressDialog.dismiss();
                // null means the request failed; the error dialog shows the exception message
                // saved in doInBackground.
                if (genericResp == null) {
                    createResponDialog(pesanError).show();
                }
                else if (genericResp.isSuccess()) {
                    System.out.println("isSuccess:"+genericResp.getData());
                    System.out.println("startService:"+"");
                    genericResp.getData().get("rc").toString();
                    String respon=genericResp.getData().get("respon").toString();
                    System.out.println("respon:"+respon);
                    // Both rows share one timestamp taken when the reply arrives, in a 24-hour
                    // year-month-day pattern formatted with the US locale.
                    String tanggal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                    // The user's message is added first and the service reply second, so the reply
                    // is always last in the thread.
                    for (ChatMessage chat : new ChatMessage[]{new ChatMessage(phoneNumber, s_pesan, tanggal), new ChatMessage("Customer Service", respon, tanggal)}) {
                        dbHandler.addChat(chat);
                        chatList.add(chat);
                    }
                    // Exactly two rows were appended, so they start at size minus two. A list of 5
                    // grows to 7, positions 5 and 6 are announced, and the view scrolls to 6.
                    chatAdapter.notifyItemRangeInserted(chatList.size() - 2, 2);
                    recyclerView.scrollToPosition(chatList.size() - 1);
                    // The input is cleared only on success, so a failed send keeps the typed text.
                    inputPesan.setText("");
                }
                else {
                   // On a reported failure, the error text from the response data appears in a
                   // short toast.
                   String pesan=genericResp.getData().get("error").toString();
                   Toast.makeText(KomplainActivity.this, pesan, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute(phoneNumber,s_pesan);
    }
}
