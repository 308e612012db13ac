/*
 * Receives an asynchronous result: either the parsed entity or an error message.
 */
package com.belvalin.android.module.http.callback;

/**
 * 自定义回调接口
 */
public interface Callback<T> {
    void onSuccess(T entity);

    void onError(String errorMsg);
}
