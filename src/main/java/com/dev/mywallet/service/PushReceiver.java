/*
 * Turns each incoming push message into an inbox row, a badge increment and a local broadcast, in
 * that order. The row is written before the broadcast so that a listener reading the database
 * already finds the new message.
 */
package com.dev.mywallet.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.dev.mywallet.helper.DBHandler;
import com.dev.mywallet.model.MessageInbox;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Receives push messages (action com.google.android.c2dm.intent.RECEIVE, extras "message" and
 * optional "title"): stores each in the inbox, raises the "badge" count and tells open screens
 * through the local broadcast "pushReport" (extra "message").
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        // A push without a message body is ignored entirely: nothing is stored, counted or
        // broadcast.
        if (message == null) {
            return;
        }
        String title = intent.getStringExtra("title");
        if (title == null) {
            title = "";
        }
        // Stamped with the device's receive time in the default locale, since the push carries no
        // time of its own.
        String tanggal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        DBHandler db = new DBHandler(context);
        db.addMessage(new MessageInbox(null, title, message, tanggal));

        SharedPreferences sharedPreferences = context.getSharedPreferences("com.sharedPreferences", Context.MODE_PRIVATE);
        // Read-modify-write of the shared "badge" count, starting at 0 when absent. For example, 2
        // becomes 3. commit writes synchronously, so the new count is on disk before the
        // broadcast.
        int badge = sharedPreferences.getInt("badge", 0);
        sharedPreferences.edit().putInt("badge", badge + 1).commit();

        Intent pushReport = new Intent("pushReport");
        pushReport.putExtra("message", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(pushReport);
    }
}
