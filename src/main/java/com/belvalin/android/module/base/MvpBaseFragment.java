/*
 * Abstract base fragment that pairs a presenter with the fragment: created and attached in
 * onCreate, detached in onDestroy, with the view built by createView and initData run once the
 * host activity exists.
 */
package com.belvalin.android.module.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.yokeyword.fragmentation.SupportFragment;

public abstract class MvpBaseFragment<V,T extends MvpPresenter<V>> extends SupportFragment {
    public T presenter;
    public Context context;

    protected abstract T createPresenter();

    public abstract View createView();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        presenter.attachView((V) this);
        // Taken from the host activity in onCreate, so context is set before createView and
        // initData run.
        context=getActivity();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }
    /**
     * Empty hook called from onActivityCreated; override it to load data once both the view and
     * the activity exist.
     */
    public void initData(){

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

}
