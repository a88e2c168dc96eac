/*
 * Edits the selling price of one stored row, identified by the "id" extra. The nominal extra is
 * shown in its field. Saving writes the price text through DBHandler.updateHarga for that id and
 * closes the screen.
 */
package com.dev.mywallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dev.mywallet.helper.DBHandler;

public class HargaJualActivity extends AppCompatActivity {

    private Button btnSimpan;
    private EditText txtNominal;
    private EditText txtHarga;
    private DBHandler dbHelper;
    /**
     * Taken from the "id" extra and passed unchanged to updateHarga. It is null if the caller did
     * not supply it.
     */
    String sId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_harga_jual);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Setting Harga Jual");

        dbHelper = new DBHandler(this);
        Intent intent = getIntent();
        String nominal = intent.getStringExtra("nominal");
        String title = intent.getStringExtra("title");
        sId = intent.getStringExtra("id");

        System.out.println("masuk getStringExtranominal=" + nominal);
        System.out.println("masuk getStringExtratitle=" + title);

        btnSimpan = (Button) findViewById(R.id.btn_next);
        txtNominal = (EditText) findViewById(R.id.etxtNominal);
        txtHarga = (EditText) findViewById(R.id.etxtHarga);

        txtNominal.setText(nominal);

        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The price is saved as typed, with no empty or numeric check in this class. The
                // nominal field's content is not saved.
                String harga = txtHarga.getText().toString();
                dbHelper.updateHarga(sId, harga);
                finish();
            }
        });

    }
}
