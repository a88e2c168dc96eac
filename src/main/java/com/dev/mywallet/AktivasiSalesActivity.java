/*
 * Toggles the stored sales mode. The switch starts checked when the session preference "sales"
 * equals "aktif" (ignoring case), and each change stores "aktif" or removes the preference.
 */
package com.dev.mywallet;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.dev.mywallet.sessionmanagement.SessionManager;

public class AktivasiSalesActivity extends AppCompatActivity {

    private SessionManager session;
    private Switch switchSales;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aktivasi_sales);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Aktivasi Sales");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        session = new SessionManager(getApplicationContext());

        // DownlineListActivity reads pref "sales" and shows the sales menu when it is "aktif"
        switchSales = (Switch) findViewById(R.id.switch_sales);
        // The initial state is set before the listener is attached, so restoring it does not
        // trigger a write back to the preference.
        switchSales.setChecked(session.getPref("sales").equalsIgnoreCase("aktif"));
        switchSales.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The value written is lowercase "aktif", which the case-insensitive check
                    // above reads back as on.
                    session.setPref("sales", "aktif");
                } else {
                    // Turning off deletes the key rather than storing another value; any stored
                    // value other than "aktif" also shows as off.
                    session.delPref("sales");
                }
            }
        });
    }
}
