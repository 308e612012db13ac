/*
 * Abstract base activity that ties a presenter to the activity's lifetime: built and attached in
 * onCreate, detached in onDestroy, and registered with ActivityStack meanwhile.
 */
package com.belvalin.android.module.base;

import android.os.Bundle;

import com.belvalin.android.module.utils.ActivityStack;

import me.yokeyword.fragmentation.SupportActivity;

public abstract class MvpBaseActivity<V,T extends MvpPresenter<V>> extends SupportActivity {
    public T presenter;

    protected abstract void initView();

    protected abstract T createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initView so subclass setup can already use the presenter; the cast to V
        // assumes the subclass implements V.
        presenter = createPresenter();
        presenter.attachView((V) this);
        initView();
        //添加到Activity栈中管理
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
        ActivityStack.getInstance().finishActivity(this);
    }
}
