/*
 * Shows a fixed three-row product menu and opens a price-list web page for the tapped row.
 * onCreate first works out the phone number, either from the signed-in Firebase user or from the
 * stored login, and reads the agent code from the session. The item click handler then opens
 * ViewWebActivity with a row-specific endpoint plus the agent code. It does so only when a phone
 * number was found; otherwise it shows an error dialog.
 */
package com.dev.mywallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dev.mywallet.adapter.CustomListAdapter;
import com.dev.mywallet.sessionmanagement.SessionManager;
import com.dev.mywallet.untils_notif.createMessageDialog;
import com.dev.mywallet.untils.EndPoints;
import com.google.firebase.auth.FirebaseAuth;

public class ListProdukActivity extends AppCompatActivity {

    ListView list;
    CustomListAdapter adapter;
    /**
     * itemname and imgid are parallel arrays: entry i of each describes row i. The click handler's
     * position checks for 0, 1 and 2 depend on this order.
     */
    String[] itemname = {
            "Pulsa Reguler",
            "Paket Data",
            "PLN"
    };

    Integer[] imgid={
            R.drawable.smartphone,
            R.drawable.ic_2paketdata,
            R.drawable.ic_listrik,
    };
    private String username;
    private String phoneNumber;
    private String kodeAgen;
    private SessionManager session;
    private createMessageDialog messageDialog;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_produk);

        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("List Produk");
        // The toolbar's up arrow is routed to onBackPressed, so it acts the same as the system
        // back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        messageDialog = new createMessageDialog(ListProdukActivity.this);
        session = new SessionManager(getApplicationContext());
        mAuth = FirebaseAuth.getInstance();
        // Session type "1" with a signed-in Firebase user takes the Firebase phone number and
        // swaps "+62" for "0", so "+6281234" becomes "081234". Every other case uses the phone
        // stored in the session login.
        if (session.getType().equals("1")) {
            if (mAuth.getCurrentUser() != null) {
                String user_phone = mAuth.getCurrentUser().getPhoneNumber();
                phoneNumber = user_phone.replace("+62", "0");
                System.out.println("phoneNumber=" + phoneNumber);
            } else {
                phoneNumber = session.getUserLogin().getPhone();
            }
        } else {
            phoneNumber = session.getUserLogin().getPhone();
        }
        // The agent code is appended to the end of every price-list URL built in the click handler
        // below.
        kodeAgen = session.getUserLogin().getKode_agen();

        CustomListAdapter adapter = new CustomListAdapter(this, itemname, imgid);
        list = (ListView)findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String Slecteditem = itemname[+position];
                // The three branches differ only in the endpoint path. A null phoneNumber blocks
                // all of them with the same error dialog.
                if(position==0){
                    if(phoneNumber != null){
                        // The URL is whatever EndPoints.url returns for the base string, followed
                        // directly by kodeAgen with no separator. For example, agent code "A1"
                        // ends the path with "A1".
                        String postUrl = EndPoints.url("https://203.0.113.10:82/appservicepayment/request/getprodukpulsareguler/") + kodeAgen;
                        Intent intent=new Intent(getApplicationContext(), ViewWebActivity.class);
                        intent.putExtra("title","List Harga");
                        intent.putExtra("postUrl", postUrl);
                        startActivity(intent);
                    }else{
                        String msg = "Tidak diizinkan.";
                        messageDialog.createErrorDialog(msg).show();
                    }
                }else if(position==1){
                    if(phoneNumber != null) {
                        String postUrl = EndPoints.url("https://203.0.113.10:82/appservicepayment/request/listprodukdata/") + kodeAgen;
                        Intent intent = new Intent(getApplicationContext(), ViewWebActivity.class);
                        intent.putExtra("title", "List Harga");
                        intent.putExtra("postUrl", postUrl);
                        startActivity(intent);
                    }else{
                        String msg = "Tidak diizinkan.";
                        messageDialog.createErrorDialog(msg).show();
                    }
                }else if(position==2){
                    if(phoneNumber != null) {
                        String postUrl = EndPoints.url("https://203.0.113.10:82/appservicepayment/request/listprodukpln/") + kodeAgen;
                        Intent intent = new Intent(getApplicationContext(), ViewWebActivity.class);
                        intent.putExtra("title", "List Harga");
                        intent.putExtra("postUrl", postUrl);
                        startActivity(intent);
                    }else{
                        String msg = "Tidak diizinkan.";
                        messageDialog.createErrorDialog(msg).show();
                    }
                }
            }
        });
    }
}
