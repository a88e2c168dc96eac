/*
 * Static helpers that run blocking OkHttp calls and return the response body as a String. Each one
 * builds a Request for the URL and executes it synchronously on the calling thread with the
 * caller's OkHttpClient. It then reads the whole body. IOException from the network passes to the
 * caller, and because execute() blocks, Android callers must run these off the main thread. POST
 * sends a prepared RequestBody, such as one from RequestBuilder, while POSTString sends a
 * plain-text string.
 */
package com.dev.mywallet.proses;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiHttp {
    /**
     * Takes an already parsed HttpUrl, so no URL string parsing happens here.
     */
    public static String GET(OkHttpClient client, HttpUrl url) throws IOException{
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = client.newCall(request).execute();
        // execute() does not throw on HTTP error statuses, so a 404 or 500 body comes back like
        // any other; string() reads the whole body into memory and closes it.
        return response.body().string();
    }

    /**
     * Request.Builder.url(String) throws IllegalArgumentException when the text is not an http or
     * https URL.
     */
    public static String GET(OkHttpClient client,String url) throws IOException{
        System.out.println("GET11111111");
        Request request = new Request.Builder()
                .url(url)
                .build();
        System.out.println("GET22222222");
        Response response = client.newCall(request).execute();
        System.out.println("GET3333333");
        return response.body().string();
    }

    /**
     * Sends the same request as GET(OkHttpClient, String).
     */
    public static String GETDataTransaksi(OkHttpClient client, String url) throws IOException{
        System.out.println("GET11111111");
        Request request = new Request.Builder()
                .url(url)
                .build();
        System.out.println("GET22222222");
        Response response = client.newCall(request).execute();
        System.out.println("GET3333333");
        return response.body().string();
    }




    public static String GETDATA(OkHttpClient client, String url) throws IOException{
        String jsonData = "";

        System.out.println("GET11111111");
        Request request = new Request.Builder()
                .url(url)
                .build();
        System.out.println("GET22222222");

        System.out.println("GET3333333");

        return jsonData;
    }

    /**
     * The caller's body sets the Content-Type, for example form encoding for RequestBuilder
     * bodies.
     */
    public static String POST(OkHttpClient client,String url,RequestBody requestBody) throws IOException{
        System.out.println("POST11111111");
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        System.out.println("POST2222222");
        Response response = client.newCall(request).execute();
        System.out.println("POST33333333");
        return response.body().string();
    }

    public static String POSTString(OkHttpClient client,String url, String message) throws IOException{
        System.out.println("POST11111111");

        // The charset parameter makes RequestBody.create encode message as UTF-8.
        final MediaType PLAIN_TEXT
                = MediaType.parse("text/plain; charset=utf-8");

        RequestBody body = RequestBody.create(PLAIN_TEXT, message);


        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Response response = client.newCall(request).execute();

        System.out.println("POST33333333");

        return response.body().string();
    }
}
