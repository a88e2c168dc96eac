package com.dev.mywallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

public class DetailTagihanActivity extends AppCompatActivity {

    private Button btnBayar;
    private TextView txtRespon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_tagihan);

        Intent intent = getIntent();
        String respon = intent.getStringExtra("respon");

        txtRespon = (TextView) findViewById(R.id.txt_respon);
        btnBayar = (Button) findViewById(R.id.button_submit);
        txtRespon.setText(respon);
    }
}
