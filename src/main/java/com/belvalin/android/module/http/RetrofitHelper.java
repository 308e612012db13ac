/*
 * Builds one shared Retrofit instance for the app and hands out API interfaces from it. The
 * instance is created lazily on first getInstance call and is configured once. It pairs Gson
 * conversion and RxJava2 call adapters with an OkHttp client whose logging depends on debug mode.
 * Callers go through getInstance, then createService or getApiService.
 */
package com.belvalin.android.module.http;

import com.belvalin.android.module.BaseModuleApplication;
import com.belvalin.android.module.http.api.ApiService;
import com.belvalin.android.module.http.log.HttpLogger;


import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 帮助类
 */
public class RetrofitHelper {

    private static final String TAG = "RetrofitHelper";

    /**
     * Read once during class initialisation, so a base URL changed later at runtime is not picked
     * up by this helper.
     */
    private static final String BASE_URL = BaseModuleApplication.getBaseUrl();

    /**
     * 10000 ms, that is 10 seconds, applied separately to each of the read, write and connect
     * timeouts.
     */
    private static final long TIMEOUT_MS = 10000;

    private Retrofit retrofit;

    private RetrofitHelper() {
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(createOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * The holder class is loaded only on first access, so the JVM's class initialisation gives
     * lazy, thread-safe creation without explicit locking.
     */
    private static class SingletonHolder {
        private static final RetrofitHelper INSTANCE = new RetrofitHelper();
    }

    public static RetrofitHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private OkHttpClient createOkHttpClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLogger());
        // 仅在调试模式下输出请求和响应内容
        logging.setLevel(BaseModuleApplication.isDebug() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        return new OkHttpClient.Builder()
                .readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(logging)
                .build();
    }

    public <T> T createService(Class<T> service) {
        // Fails fast with a clear message instead of passing null into Retrofit.
        if (service == null) {
            throw new RuntimeException("Api service is null!");
        }
        return retrofit.create(service);
    }

    /**
     * Calls createService on every invocation rather than caching the returned interface.
     */
    public ApiService getApiService() {
        return createService(ApiService.class);
    }
}
