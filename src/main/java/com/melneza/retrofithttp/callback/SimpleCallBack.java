/*
 * For requests sent by BaseRequest, exactly one of the two methods runs per request: onError for a
 * failed or non-2xx call, onSuccess with the body otherwise.
 */
package com.melneza.retrofithttp.callback;

import com.melneza.retrofithttp.exception.ApiException;

/**
 * The result of a request, delivered on the main thread.
 */
public abstract class SimpleCallBack<T> {
    public abstract void onError(ApiException e);

    public abstract void onSuccess(T t);
}
