package com.quarovia.ipsmap.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    public Context context;
    public Activity activity;
    protected View rootView;
    protected boolean userVisibleReady;

    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * 子类初始化数据使用
     *
     * @param savedInstanceState 保存的状态
     */
    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initViews();

    protected abstract void lazyLoad();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast throws ClassCastException if the host context is not an Activity.
        activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view. rootView is
        // set before initData and initViews so they can search it.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initData(savedInstanceState);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // lazyLoad runs every time the hint becomes true, not just once. userVisibleReady is set
        // after it, so it is still false inside the first call.
        if (getUserVisibleHint()) {
            lazyLoad();
            userVisibleReady = true;
        }
    }
}
