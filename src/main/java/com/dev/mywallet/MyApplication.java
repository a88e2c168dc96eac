package com.dev.mywallet;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The application. Keeps the install referrer: the invite link carries referrer=<kodeagen>, the
 * store hands that value to ReferrerReceiver after install, and the sign-up screens prefill it
 * as the referral code.
 */
public class MyApplication extends Application {

    private static final String PREF_REFERRER = "com.dev.mywallet.referrer";
    private static final String KEY_REFERRER = "referrer";

    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static boolean isReferrerDetected(Context context) {
        String referrer = getReferrerDataRaw(context);
        return referrer != null && referrer.length() > 0;
    }

    /**
     * The referrer value as the store delivered it (the inviter's kodeagen), or "" when none came.
     */
    public static String getReferrerDataRaw(Context context) {
        return context.getSharedPreferences(PREF_REFERRER, Context.MODE_PRIVATE).getString(KEY_REFERRER, "");
    }

    /**
     * Receives com.android.vending.INSTALL_REFERRER (extra "referrer"), stores the value and sends
     * the local broadcast "ACTION_UPDATE_DATA" so open sign-up screens refresh their referral field.
     */
    public static class ReferrerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String referrer = intent.getStringExtra("referrer");
            if (referrer == null || referrer.length() == 0) {
                return;
            }
            SharedPreferences.Editor editor = context.getSharedPreferences(PREF_REFERRER, Context.MODE_PRIVATE).edit();
            editor.putString(KEY_REFERRER, referrer);
            editor.commit();
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_UPDATE_DATA"));
        }
    }
}
