package com.quarovia.ipsmap.ui.activity;

import android.view.KeyEvent;
import android.widget.TextView;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {

    private final IpsSearchActivity owner;

    private SearchEditorActionListener(IpsSearchActivity owner) {
        this.owner = owner;
    }

    public static TextView.OnEditorActionListener create(IpsSearchActivity owner) {
        return new SearchEditorActionListener(owner);
    }

    /**
     * Returns whatever searchFromEditor returns; under the Android contract, true marks the editor
     * action as consumed, so default handling is skipped.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        return IpsSearchActivity.searchFromEditor(owner, view, actionId, event);
    }
}
