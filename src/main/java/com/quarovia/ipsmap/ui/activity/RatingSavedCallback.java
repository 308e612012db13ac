/*
 * Receives the completion of a Parse save and hands the result to IpsMapActivity.ratingSaved for
 * the activity bound in create(). With Parse's SaveCallback, a null exception means the save
 * succeeded.
 */
package com.quarovia.ipsmap.ui.activity;

import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * Adapts the rating save to IpsMapActivity, passing each ParseException unchanged to ratingSaved.
 */
final class RatingSavedCallback implements SaveCallback {
    private final IpsMapActivity activity;

    private RatingSavedCallback(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static SaveCallback create(IpsMapActivity activity) {
        return new RatingSavedCallback(activity);
    }

    @Override
    public void done(ParseException e) {
        IpsMapActivity.ratingSaved(activity, e);
    }
}
