/*
 * Shows and hides the soft keyboard through InputMethodManager.
 */
package com.quarovia.location.ipsmap.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public class InputMethodUtils {

    public static void showKeyboard(Context context, View view) {
        // The view gets focus first because the keyboard is shown for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding uses the view's window token, so any view in that window works, and 0 means no
        // extra flags.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboardFromActivity(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With nothing focused there is no window token to use, so nothing is done.
        if (focus != null) {
            hideKeyboard(activity, focus);
        }
    }
}
