/*
 * Single-method callback through which a ResultBean result is handed to whoever implements it.
 */
package com.quarovia.location.ipsmap;

import com.quarovia.location.ipsmap.model.bean.ResultBean;

public interface ResultCallback
{
    public abstract void onResult(ResultBean result);
}
