// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (Google's push service is not
// rebuilt): getToken() gives a token made once per install and kept in the app's SharedPreferences
// file "firebase_iid_stub"; the application Context is android.app.ActivityThread.currentApplication().
// Only what this app uses.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        SharedPreferences prefs;
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            prefs = context.getSharedPreferences("firebase_iid_stub", Context.MODE_PRIVATE);
        } catch (Exception e) {
            throw new IllegalStateException("FirebaseInstanceId stand-in: no application", e);
        }
        String token = prefs.getString("token", null);
        if (token == null) {
            String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
            SecureRandom random = new SecureRandom();
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 152; i++) {
                b.append(i == 11 ? ':' : chars.charAt(random.nextInt(chars.length())));
            }
            token = b.toString();
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }
}
