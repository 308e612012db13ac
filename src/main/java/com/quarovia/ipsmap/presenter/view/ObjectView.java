/*
 * Single callback through which a presenter delivers an untyped list of results.
 */
package com.quarovia.ipsmap.presenter.view;

import com.quarovia.ipsmap.base.IpsView;

import java.util.List;

public interface ObjectView  extends IpsView {
    void showObjects(List<Object> list);
}
