/*
 * Holds the view weakly so a presenter does not keep a destroyed screen alive; attachView replaces
 * the reference, detachView clears it.
 */
package com.belvalin.android.module.base;

import java.lang.ref.WeakReference;

public class MvpPresenter<T> {

    protected WeakReference<T> viewRef;

    public void detachView() {
        if (viewRef != null) {
            viewRef.clear(); //避免出现内存泄漏问题
        }
    }

    public void attachView(T view) {
        viewRef = new WeakReference<>(view);
    }

    protected boolean isViewAttached() {
        return viewRef.get() != null;
    }
}
