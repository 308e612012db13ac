/*
 * EditText set up in code for numeric entry, so any input type or length filter given in XML is
 * overridden.
 */
package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Entry field of a 4-digit group code.
 */
public class Pinview extends EditText {
    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Replaces all existing filters; typed or pasted input beyond four characters is cut off.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
    }

    public String getValue() {
        // Returns whatever has been entered, which may be fewer than four digits or empty.
        return getText().toString();
    }

    public void clearValue() {
        setText("");
    }
}
