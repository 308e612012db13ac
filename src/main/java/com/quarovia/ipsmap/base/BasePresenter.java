/*
 * Holds the view a presenter reports to between attachView and detachView, and turns Parse errors
 * into IpsException for that view.
 */
package com.quarovia.ipsmap.base;

import com.quarovia.location.ipsmap.utils.IpsException;
import com.parse.ParseException;

public class BasePresenter<T extends IpsView> {
    private T view;

    public void attachView(T view) {
        this.view = view;
    }

    public void handleError(ParseException e) {
        e.printStackTrace();
        IpsException ipsException = new IpsException(e, e.getCode());
        // After detachView the error is only printed, not shown.
        if (isViewAttached()) {
            getView().showError(ipsException);
        }
    }

    public void detachView() {
        this.view = null;
    }

    //判断view是否仍然关联
    public boolean isViewAttached() {
        return view != null;
    }

    public T getView() {
        return view;
    }
}
