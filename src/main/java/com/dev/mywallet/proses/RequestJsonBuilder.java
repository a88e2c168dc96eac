/*
 * Builds form-encoded (FormBody) request bodies, not JSON, matching RequestBuilder field for field
 * except in LoginApps. Each factory returns a new body ready for ApiHttp.POST. A null argument
 * makes FormBody.Builder.add throw NullPointerException.
 */
package com.dev.mywallet.proses;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class RequestJsonBuilder {
    public static RequestBody LoginBody(String username, String password,String logintoken){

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
     * Sends only username and password, with no action, format or logintoken fields; for example,
     * ("user", "pw") encodes as username=user&password=pw.
     */
    public static RequestBody LoginApps(String username, String password){

        RequestBody loginBody = new FormBody.Builder()
                .add("username", username)
                .add("password", password)
                .build();

        return loginBody;
    }

    /**
     * Same fields and order as RequestBuilder.RegistrasiBody.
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
     * Same fields and order as RequestBuilder.TransaksiPulsa.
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
     * Same three fields as RequestBuilder.request.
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
