/*
 * post and get only build request objects; nothing is sent until their execute asks getClient for
 * the shared client. The client is built once, under the class lock, with 10-second connect and
 * read timeouts. Its two interceptors run in order: the cookie one first, then ServerRedirect.
 */
package com.melneza.retrofithttp;

import com.melneza.retrofithttp.request.GetRequest;
import com.melneza.retrofithttp.request.PostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The app's HTTP layer on OkHttp: post(url) and get(url) start a request; each sends the app's cookies.
 */
public class RetrofitHttpManager {
    private static OkHttpClient client;

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        String cookie = CookieUtils.header();
                        Request request = chain.request();
                        return chain.proceed(cookie == null ? request : request.newBuilder().header("Cookie", cookie).build());
                    })
                    .addInterceptor(new ServerRedirect())
                    .build();
        }
        return client;
    }
}
