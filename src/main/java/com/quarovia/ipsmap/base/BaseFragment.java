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

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.utils.IpsException;
import com.quarovia.location.ipsmap.utils.PresenterFactory;
import com.quarovia.location.ipsmap.utils.ToastUtils;

public abstract class BaseFragment<P extends BasePresenter> extends Fragment implements IpsView {
    public P presenter;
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
    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void initEvent();

    protected void lazyLoad() {
    }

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
        // set before initView and initData so they can search it; the presenter is attached first.
        presenter = (P) PresenterFactory.createPresenter(this, 0);
        presenter.attachView(this);
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView(savedInstanceState);
        initData();
        initEvent();
        // A pager may have made the fragment visible before its view existed; that load runs now.
        if (getUserVisibleHint()) {
            lazyLoad();
            userVisibleReady = true;
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void showError(IpsException exception) {
        onError(exception);
    }

    /**
     * Code 101 shows the no-result message, 120 (nothing cached yet) nothing, others the message.
     */
    public void onError(IpsException exception) {
        if (exception.getCode() == 101) {
            ToastUtils.show(R.string.ipsmap_no_result);
        } else if (exception.getCode() != 120) {
            ToastUtils.show(exception.getMsg());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // lazyLoad runs every time the hint becomes true once the view exists, not just once.
        // userVisibleReady is set after it, so it is still false inside the first call.
        if (getUserVisibleHint() && rootView != null) {
            lazyLoad();
            userVisibleReady = true;
        }
    }
}
