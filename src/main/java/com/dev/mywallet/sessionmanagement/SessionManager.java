package com.dev.mywallet.sessionmanagement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dev.mywallet.LoginActivity;
import com.dev.mywallet.model.User;

public class SessionManager {

    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Sharedpref file name
    private static final String PREF_NAME = "Androidae";

    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";

    private static final String IS_AKTIF = "actived";

    // User name (make variable public to access from outside)
    public static final String KEY_NAME = "name";

    // Email address (make variable public to access from outside)
    public static final String KEY_EMAIL = "email";

    // Email address (make variable public to access from outside)
    public static final String KEY_EMAIL_TEMP = "email_temp";

    //KOORDINAT
    public static final String KEY_KOORDINAT = "koordinat";

    // Agent code (make variable public to access from outside)
    public static final String KEY_KODE = "kode_agen";

    // Phone number (make variable public to access from outside)
    public static final String KEY_PHONE = "phone";

    // Session token (make variable public to access from outside)
    public static final String KEY_TOKEN = "token";

    public static final String KEY_TYPE = "login_with";

    // Constructor
    public SessionManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Create login session
     * */
    public void createLoginSession(String name, String email,String phone,String kode_agen){
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // Storing name in pref
        editor.putString(KEY_NAME, name);

        // Storing email in pref
        editor.putString(KEY_EMAIL, email);

        // Storing phone in pref
        editor.putString(KEY_PHONE, phone);

        // Storing agent code in pref
        editor.putString(KEY_KODE, kode_agen);

        // commit changes
        editor.commit();
    }

    public void createStatusUser() {
        // Storing active status as TRUE
        editor.putBoolean(IS_AKTIF, true);
        // commit changes
        editor.commit();
    }

    public boolean isAktif(){
        return pref.getBoolean(IS_AKTIF, false);
    }

    public void createTypeLog(String type){
        // Storing login type in pref
        editor.putString(KEY_TYPE, type);
        // commit changes
        editor.commit();
    }
    public String getType(){
           return pref.getString(KEY_TYPE, null);
    }


    public void createKoordinat(String koordinat){
        // Storing coordinates in pref
        editor.putString(KEY_KOORDINAT, koordinat);
        // commit changes
        editor.commit();
    }
    public String getKoordinat(){
        return pref.getString(KEY_KOORDINAT, null);
    }

    public void createSessionToken(String token){
        // Storing token in pref
        editor.putString(KEY_TOKEN, token);
        // commit changes
        editor.commit();
    }


    /**
     * Reads the login status; takes no further action
     * */
    public void checkLogin(){
        // Check login status
        this.isLoggedIn();
    }

    /**
     * Quick check for login
     * **/
    // Get Login State
    public boolean isLoggedIn(){
        return pref.getBoolean(IS_LOGIN, false);
    }

    /**
     * Clear session details
     * */
    public void logoutUser(){
        // Clearing all data from Shared Preferences
        editor.clear();
        editor.commit();

        // After logout redirect user to Loing Activity
        Intent i = new Intent(_context, LoginActivity.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Staring Login Activity
        _context.startActivity(i);
    }

    public void setPreferences(Context context,String key, String value){
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        prefs.putString(key, value);
        prefs.commit();
    }

    public static String getPreferences(Context context,String key){
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    public String getPref(String item){
        SharedPreferences prefs = _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(item, "");
    }

    public void setPref(String key, String value){
        SharedPreferences.Editor prefs = _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        prefs.putString(key, value);
        prefs.commit();
    }

    public void delPref(String item){
        SharedPreferences.Editor prefs = _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        prefs.remove(item).commit();
    }

    public User getUserLogin(){
        User u = new User();
        u.setEmail(pref.getString(KEY_EMAIL, null));
        u.setName(pref.getString(KEY_NAME, null));
        u.setKode_agen(pref.getString(KEY_KODE, null));
        u.setPhone(pref.getString(KEY_PHONE, null));
        return u;
    }




}
