/*
 * Base activity for map screens that owns a presenter of type P, shows presenter errors as toasts
 * and can vibrate once. onCreate creates and attaches the presenter before BaseActivity.onCreate,
 * so initData and initViews can use it. onDestroy detaches the presenter and cancels any vibration
 * still running.
 */
package com.quarovia.ipsmap.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.model.entity.MappingProject;
import com.quarovia.location.ipsmap.utils.IpsException;
import com.quarovia.location.ipsmap.utils.PresenterFactory;
import com.quarovia.location.ipsmap.utils.ToastUtils;

/**
 * 重写showError
 *
 * @param <P> presenter 类型
 */
public abstract class BaseIpsMapActivity<P extends BasePresenter> extends BaseActivity implements IpsView {
    public P presenter;
    public MappingProject ipsMapData;
    public Vibrator vibrator;

    @Override
    public void showError(IpsException exception) {
        String msg = exception.getMsg();
        // Code 101 shows the no-result string, 120 shows nothing, and any other code shows the
        // exception's message.
        if (exception.getCode() == 101) {
            ToastUtils.show(R.string.ipsmap_no_result);
        } else if (exception.getCode() != 120) {
            ToastUtils.show(msg);
        }
    }

    /**
     * 震动设备，用于提示用户
     */
    public void vibrate() {
        // The Vibrator is kept in the field so onDestroy can cancel it.
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {0, 200};
        // 震动200毫秒，不重复
        vibrator.vibrate(pattern, -1);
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
        presenter.detachView();
        if (vibrator != null) vibrator.cancel();
        super.onDestroy();
    }
}
