/*
 * build puts every param into a form-encoded body and sends it to url unchanged, with nothing
 * added to the query.
 */
package com.melneza.retrofithttp.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * A POST with its parameters as a form.
 */
public class PostRequest extends BaseRequest<PostRequest> {
    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected Request build() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // FormBody.Builder.add needs a non-null value, so a null param is sent as an empty
            // field rather than failing the build.
            form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        return new Request.Builder().url(url).post(form.build()).build();
    }
}
