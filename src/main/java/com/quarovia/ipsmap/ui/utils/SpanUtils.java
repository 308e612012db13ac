/*
 * Static helper that colours part of a string.
 */
package com.quarovia.ipsmap.ui.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class SpanUtils {
    /** The text with the characters from start to end in the given colour resource. */
    public static SpannableString highlight(Context context, String text, int start, int end, int colorRes) {
        SpannableString span = new SpannableString(text);
        // start and end are character indices with end exclusive, so highlight(ctx, "Gate 12", 5,
        // 7, c) colours "12". Indices outside the text make setSpan throw.
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
