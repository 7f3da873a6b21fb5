/*
 * base reads the setting on every call, so a change to the system property applies from the next
 * request on. The interceptor and redirect(String) both go through redirect(HttpUrl), which swaps
 * scheme, host and port and keeps path, query and fragment.
 */
package com.melneza.retrofithttp;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one setting that points the app's and the ad SDK's server hosts elsewhere: the system property kd.server or
 * the environment variable KD_SERVER, a base URL such as http://127.0.0.1:8080. Each request keeps its path and
 * query and goes to that base instead; so do the app's own pages that its web view opens. Unset, the code's own
 * hosts stand.
 */
public class ServerRedirect implements Interceptor {

    public static HttpUrl base() {
        // The system property wins, and the environment variable is only its default. An empty
        // value counts as unset, and so does one HttpUrl.parse cannot read, since it yields null.
        String server = System.getProperty("kd.server", System.getenv("KD_SERVER"));
        return server == null || server.isEmpty() ? null : HttpUrl.parse(server);
    }

    /** The app's own page URL (opened in its web view) at the same base; unset, the URL stands. */
    public static String redirect(String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        // A string that HttpUrl cannot parse as an http or https URL comes back unchanged.
        return parsed == null ? url : redirect(parsed).toString();
    }

    private static HttpUrl redirect(HttpUrl url) {
        HttpUrl base = base();
        return base == null ? url : url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        return chain.proceed(request.newBuilder().url(redirect(request.url())).build());
    }
}
