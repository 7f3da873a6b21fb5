/*
 * Subclasses supply build, which turns url and the collected params into an OkHttp request;
 * execute enqueues it on the shared client and returns the Call so the caller can cancel it.
 * params is a LinkedHashMap, so parameters go out in the order added, and a repeated key keeps its
 * first position with the last value. The self type R lets params chain and still return the
 * subclass.
 */
package com.melneza.retrofithttp.request;

import android.os.Handler;
import android.os.Looper;

import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A request with its parameters; execute sends it and hands the body, or the failure, to the callback on the main
 * thread.
 */
public abstract class BaseRequest<R extends BaseRequest<R>> {
    /**
     * Bound to the main looper when the class loads, so every callback runs on the main thread,
     * whichever thread called execute.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();

    protected BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R params(Map<String, String> map) {
        params.putAll(map);
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    protected abstract Request build();

    public Call execute(final SimpleCallBack<String> callBack) {
        Call call = RetrofitHttpManager.getClient().newCall(build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures and cancelled calls land here; code -1 marks that there is no
                // HTTP status.
                mainHandler.post(() -> callBack.onError(new ApiException(-1, e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read here on OkHttp's thread, before posting, because it can no
                    // longer be read after the close in finally.
                    String body = response.body() == null ? "" : response.body().string();
                    if (response.isSuccessful()) {
                        mainHandler.post(() -> callBack.onSuccess(body));
                    } else {
                        // Any status outside 200 to 299 becomes an error carrying that status, and
                        // the body read above is dropped.
                        mainHandler.post(() -> callBack.onError(new ApiException(response.code(), response.message())));
                    }
                } catch (IOException e) {
                    // A failed body read is reported like a network failure, with code -1, so the
                    // caller still gets exactly one answer.
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
        return call;
    }
}
