/*
 * Shows the response text from the "respon" extra under a toolbar titled "Respon". The toolbar's
 * up arrow and the close button both call onBackPressed. The "rc" extra is only logged.
 */
package com.dev.mywallet;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ResponPulsaActivity extends AppCompatActivity {

    private TextView txt_respon;
    private Button btn_close;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_respon_pulsa);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is not null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Respon");

        final String rc = getIntent().getStringExtra("rc");
        final String respon = getIntent().getStringExtra("respon");

        System.out.println("rcrcrc:"+rc);
        System.out.println("responrespon:"+respon);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        txt_respon = (TextView) findViewById(R.id.textRespon);
        btn_close = (Button) findViewById(R.id.btn_close);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // A missing "respon" extra gives null, which the TextView shows as empty text.
        txt_respon.setText(respon);

        // Hidden at once because the text is already there; nothing is loaded on this screen.
        progressBar.setVisibility(View.GONE);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }
}
