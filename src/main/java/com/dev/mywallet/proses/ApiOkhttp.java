package com.dev.mywallet.proses;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking OkHttp calls (run them off the main thread). The response body is returned whatever the
 * HTTP status is; an IOException (its message unchanged) signals a network failure.
 */
public class ApiOkhttp {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient client = new OkHttpClient();

    public ApiOkhttp() {
    }

    /**
     * Posts json as the request body. who (the caller's identity) is not sent.
     */
    public static String POST(String who, String url, String json) throws IOException {
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Response response = client.newCall(request).execute();
        try {
            return response.body().string();
        } finally {
            response.close();
        }
    }

    public static String GET(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = client.newCall(request).execute();
        try {
            return response.body().string();
        } finally {
            response.close();
        }
    }
}
