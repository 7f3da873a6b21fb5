/*
 * A process-wide map from cookie name to value that any thread can change. RetrofitHttpManager's
 * interceptor calls header on every request, so a change applies from the next request sent.
 */
package com.melneza.retrofithttp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cookies that every request of RetrofitHttpManager sends, such as the user's yid.
 */
public class CookieUtils {
    private static final Map<String, String> cookies = new ConcurrentHashMap<>();

    public static void addCookie(String name, String value) {
        // ConcurrentHashMap rejects null values, so a null value is taken as a removal instead.
        if (value == null) {
            cookies.remove(name);
        } else {
            cookies.put(name, value);
        }
    }

    public static void removeCookie(String name) {
        cookies.remove(name);
    }

    /** The Cookie header's value, or null when there is no cookie. */
    static String header() {
        StringBuilder header = new StringBuilder();
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            // With yid=a and t=b the header reads yid=a; t=b. The entry order follows the map and
            // is not fixed.
            header.append(header.length() == 0 ? "" : "; ").append(cookie.getKey()).append('=').append(cookie.getValue());
        }
        return header.length() == 0 ? null : header.toString();
    }
}
