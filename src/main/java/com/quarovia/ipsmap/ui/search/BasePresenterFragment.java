package com.quarovia.ipsmap.ui.search;

import android.os.Bundle;

import com.quarovia.ipsmap.base.BaseFragment;
import com.quarovia.ipsmap.base.BasePresenter;
import com.quarovia.ipsmap.base.IpsView;
import com.quarovia.location.ipsmap.utils.IpsException;
import com.quarovia.location.ipsmap.utils.PresenterFactory;

/**
 * Fragment counterpart of BasePresenterActivity: the presenter P is created and attached in
 * onCreate and detached in onDestroy. Errors are shown by the host screen.
 */
public abstract class BasePresenterFragment<P extends BasePresenter> extends BaseFragment implements IpsView {
    public P presenter;

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void initEvent();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        presenter = (P) PresenterFactory.createPresenter(this, 0);
        presenter.attachView(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initView(savedInstanceState);
    }

    @Override
    protected void initViews() {
        initData();
        initEvent();
    }

    @Override
    protected void lazyLoad() {
    }

    @Override
    public void showError(IpsException exception) {
        ((IpsView) activity).showError(exception);
    }

    @Override
    public void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }
}
