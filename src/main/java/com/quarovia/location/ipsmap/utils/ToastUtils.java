/*
 * Shows short toasts through IpsMapSdk.context, so IpsMapSdk.checkAppRecord must have run first.
 */
package com.quarovia.location.ipsmap.utils;

import android.widget.Toast;

import com.quarovia.location.ipsmap.IpsMapSdk;

/**
 * Short toasts on the SDK's context.
 */
public class ToastUtils {

    public static void show(int resId) {
        // The resource id is resolved to text before the String overload shows it.
        show(IpsMapSdk.context.getString(resId));
    }

    public static void show(String text) {
        Toast.makeText(IpsMapSdk.context, text, Toast.LENGTH_SHORT).show();
    }
}
