/*
 * Hosts SettingFragment in R.id.setting_content under a toolbar whose up arrow acts as Back.
 */
package com.dev.mywallet;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Setting");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the fragment it already had, so replacing it again would build a second one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.setting_content, new SettingFragment())
                    .commit();
        }
    }
}
