/*
 * build starts from url and appends every param as an encoded query pair, after any query the url
 * already has.
 */
package com.melneza.retrofithttp.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * A GET with its parameters in the query.
 */
public class GetRequest extends BaseRequest<GetRequest> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request build() {
        // HttpUrl.get throws IllegalArgumentException for a malformed url. build runs inside
        // execute, so that error reaches the caller of execute, not the callback.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        return new Request.Builder().url(builder.build()).build();
    }
}
