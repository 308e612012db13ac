/*
 * Presenter-owning base activity, like BaseIpsMapActivity but without vibration. onCreate creates
 * and attaches a P before BaseActivity.onCreate runs initData and initViews. onDestroy detaches it
 * before the activity is torn down.
 */
package com.quarovia.ipsmap.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.utils.IpsException;
import com.quarovia.location.ipsmap.utils.PresenterFactory;
import com.quarovia.location.ipsmap.utils.ToastUtils;

/**
 * 重写showError
 *
 * @param <P> presenter 类型
 */
public abstract class BasePresenterActivity<P extends BasePresenter> extends BaseActivity implements IpsView {
    public P presenter;

    @Override
    public void showError(IpsException exception) {
        String msg = exception.getMsg();
        // Codes map as in BaseIpsMapActivity: 101 gives the no-result string, 120 gives no toast,
        // and others show the exception's message.
        if (exception.getCode() == 101) {
            ToastUtils.show(R.string.ipsmap_no_result);
        } else if (exception.getCode() != 120) {
            ToastUtils.show(msg);
        }
    }

    /**
     * 在这里创建presenter，setView
     *
     * @param savedInstanceState bundle
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        presenter = (P) PresenterFactory.createPresenter(this, 0);
        presenter.attachView(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Once detached, the presenter's isViewAttached() returns false, so later errors are not
        // shown.
        presenter.detachView();
        super.onDestroy();
    }
}
