package com.quarovia.ipsmap.ui.activity;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

/**
 * Captures the filter string at creation so each query result reaches queryAnswered together with
 * it; list and exception pass through untouched.
 */
final class ParseQueryCallback implements FindCallback<ParseObject> {
    private final IpsMapActivity activity;
    private final String filter;

    private ParseQueryCallback(IpsMapActivity activity, String filter) {
        this.activity = activity;
        this.filter = filter;
    }

    public static FindCallback create(IpsMapActivity activity, String filter) {
        return new ParseQueryCallback(activity, filter);
    }

    @Override
    public void done(List<ParseObject> list, ParseException e) {
        IpsMapActivity.queryAnswered(activity, filter, list, e);
    }
}
