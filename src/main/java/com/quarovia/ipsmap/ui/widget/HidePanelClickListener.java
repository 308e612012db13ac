package com.quarovia.ipsmap.ui.widget;

import android.view.View;

/**
 * Click handler for the line bar. It hides the whole panel.
 */
final class HidePanelClickListener implements View.OnClickListener {
    private final SearchResultPanel panel;

    private HidePanelClickListener(SearchResultPanel panel) {
        this.panel = panel;
    }

    public static View.OnClickListener create(SearchResultPanel panel) {
        return new HidePanelClickListener(panel);
    }

    @Override
    public void onClick(View v) {
        this.panel.hide();
    }
}
