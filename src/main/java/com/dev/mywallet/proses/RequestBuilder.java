/*
 * Builds form-encoded request bodies for the server API, one static factory per operation, to be
 * sent through ApiHttp.POST. Every body starts with an action field and format=json, followed by
 * the caller's values in a fixed order. FormBody percent-encodes each name and value. A null
 * argument makes FormBody.Builder.add throw NullPointerException.
 */
package com.dev.mywallet.proses;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class RequestBuilder {
    //Class untuk membuat request API ke server
    public static RequestBody LoginBody(String username, String password,String logintoken){

        // For example, ("user", "pw", "t") encodes as
        // action=login&format=json&username=user&password=pw&logintoken=t.
        RequestBody loginBody = new FormBody.Builder()
                .add("action", "login")
                .add("format", "json")
                .add("username", username)
                .add("password", password)
                .add("logintoken", logintoken)
                .build();

        return loginBody;
    }

    /**
     * Same as LoginBody except that the account is sent in an email field instead of username.
     */
    public static RequestBody LoginApps(String email,String password,String logintoken){
        RequestBody loginBody = new FormBody.Builder()
                .add("action", "login")
                .add("format", "json")
                .add("email", email)
                .add("password", password)
                .add("logintoken", logintoken)
                .build();

        return loginBody;
    }

    /**
     * Argument order differs from field order: email is the fourth argument but the first field
     * after format.
     */
    public static RequestBody RegistrasiBody(String name,String password,String logintoken,String email,String phone){

        RequestBody registerBody = new FormBody.Builder()
                .add("action", "register")
                .add("format", "json")
                .add("email",email)
                .add("name", name)
                .add("phone", phone)
                .add("password", password)
                .add("logintoken", logintoken)
                .build();

        return registerBody;
    }

    /**
     * Same shape as RegistrasiBody, with msisdn in place of phone and action set to transaksi.
     */
    public static RequestBody TransaksiPulsa(String name,String password,String logintoken,String email,String msisdn){

        RequestBody TransaksiBody = new FormBody.Builder()
                .add("action", "transaksi")
                .add("format", "json")
                .add("email",email)
                .add("name", name)
                .add("msisdn", msisdn)
                .add("password", password)
                .add("logintoken", logintoken)
                .build();

        return TransaksiBody;
    }

    /**
     * Shortest transaksi body, carrying a single value field.
     */
    public static RequestBody request(String value){

        RequestBody loginBody = new FormBody.Builder()
                .add("action", "transaksi")
                .add("format", "json")
                .add("value", value)
                .build();

        return loginBody;
    }
}
