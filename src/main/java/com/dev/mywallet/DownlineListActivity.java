/*
 * Shows a menu of downline actions and opens the matching screen when an item is tapped. The
 * default item list is replaced when the session preference "sales" equals "aktif". In that case
 * "Ubah Status" appears at index 2 and "Setting Markup Spesifik" is dropped. The click handler
 * matches the first two items by position and the rest by item text. This lets one handler serve
 * both lists.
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
import com.dev.mywallet.untils.EndPoints;

public class DownlineListActivity extends AppCompatActivity {

    CustomListAdapter adapter;
    private String KodeAgen;
    private String status;

    private String [] itemname = {
            "Tambah Downline",
            "List Downline",
            "Setting Markup",
            "Setting Markup Spesifik",
            "Transfer Deposit",
            "Tarik Deposit",
    };

    /**
     * Parallel to itemname: index i supplies the icon for item i, so both arrays must keep the
     * same length and order.
     */
    private Integer[] imgid = {
            R.drawable.ic_user_add,
            R.drawable.ic_multiple_users,
            R.drawable.ic_sharemoney,
            R.drawable.ic_sharemoney,
            R.drawable.ic_finance,
            R.drawable.ic_finance,
    };
    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downline_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Downline");

        SessionManager session = new SessionManager(this);
        KodeAgen = session.getUserLogin().getKode_agen();
        status = session.getPref("sales");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // When this matches, case-insensitively, both arrays are replaced before the adapter is
        // built. The adapter and the click handler then see the same list.
        if (status.equalsIgnoreCase("aktif")){
            itemname = new String[]{
                    "Tambah Downline",
                    "List Downline",
                    "Ubah Status",
                    "Setting Markup",
                    "Transfer Deposit",
                    "Tarik Deposit",
            };
            imgid = new Integer[]{
                    R.drawable.ic_user_add,
                    R.drawable.ic_multiple_users,
                    R.drawable.ic_user_setting,
                    R.drawable.ic_sharemoney,
                    R.drawable.ic_finance,
                    R.drawable.ic_finance,
            };
        }

        CustomListAdapter adapter=new CustomListAdapter(this, itemname, imgid);
        list=(ListView)findViewById(R.id.list);

        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Reads the field as it stands after the possible replacement above, so the text
                // matches what is shown. The unary plus leaves position unchanged.
                String Slecteditem= itemname[+position];
                // Positions 0 and 1 hold the same text in both lists, so matching them by position
                // gives the same result as matching by text.
                if (position==0){
                    Intent intent = new Intent(DownlineListActivity.this, AddDownlineActivity.class);
                    intent.putExtra("judul", "Tambah Downline");
                    startActivity(intent);
                }else if (position==1){
                    Intent intent = new Intent(DownlineListActivity.this, ViewWebActivity.class);
                    intent.putExtra("title", "List Downline");
                    // The agent code is appended after the EndPoints.url result, giving a
                    // per-agent path ending in that code.
                    intent.putExtra("postUrl", EndPoints.url("https://203.0.113.1:82/appservicepayment/request/viewdownline/") + KodeAgen);
                    startActivity(intent);
                }else if (Slecteditem.equalsIgnoreCase("Ubah Status")){
                    Intent intent = new Intent(DownlineListActivity.this, StatusDownlineActivity.class);
                    intent.putExtra("title", "Ubah Status");
                    startActivity(intent);
                }
                else if (Slecteditem.equalsIgnoreCase("Setting Markup")){
                    Intent intent = new Intent(DownlineListActivity.this, MarkupDownlineActivity.class);
                    intent.putExtra("title", "Ubah Markup");
                    startActivity(intent);
                }
                else if (Slecteditem.equalsIgnoreCase("Setting Markup Spesifik")){
                    Intent intent = new Intent(DownlineListActivity.this, MarkupperProdukActivity.class);
                    intent.putExtra("title", "Ubah Markup Spesifik");
                    startActivity(intent);
                }
                else if (Slecteditem.endsWith("Deposit")){
                    Intent intent = new Intent(DownlineListActivity.this, TransferDepositActivity.class);
                    intent.putExtra("judul", Slecteditem);
                    intent.putExtra("request", Slecteditem);
                    startActivity(intent);
                }

            }

        });
    }
}
