/*
 * Shows the push-message inbox in a RecyclerView under a toolbar whose up arrow acts as Back. The
 * messages are read from DBHandler once, in onCreate, and handed to MessageAdapter. Rows that
 * PushReceiver stores while the screen is open appear only after the activity is created again.
 */
package com.dev.mywallet;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dev.mywallet.adapter.MessageAdapter;
import com.dev.mywallet.helper.DBHandler;
import com.dev.mywallet.model.MessageInbox;

import java.util.List;

/**
 * The inbox of push messages stored by DBHandler.addMessage, newest first.
 */
public class NotifikasiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifikasi);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Notifikasi");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The list is fetched once here and is never reloaded, so the adapter holds a snapshot
        // taken when the screen opened.
        List<MessageInbox> messages = new DBHandler(this).getSemuaInbox();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new MessageAdapter(messages));
    }
}
