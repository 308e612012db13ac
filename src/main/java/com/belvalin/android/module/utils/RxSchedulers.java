/*
 * Reusable transformer: compose(applySchedulers()) runs the upstream's work on Schedulers.io() and
 * delivers items, errors and completion on the Android main thread.
 */
package com.belvalin.android.module.utils;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 线程切换: 在io线程执行, 在主线程回调
 */
public class RxSchedulers {

    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
