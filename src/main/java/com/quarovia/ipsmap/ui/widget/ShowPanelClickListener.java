/*
 * Click listener that calls expand on the SearchResultPanel it was created with. Instances come
 * only from create.
 */
package com.quarovia.ipsmap.ui.widget;

import android.view.View;

final class ShowPanelClickListener implements View.OnClickListener {
    private final SearchResultPanel panel;

    private ShowPanelClickListener(SearchResultPanel panel) {
        this.panel = panel;
    }

    public static View.OnClickListener create(SearchResultPanel panel) {
        return new ShowPanelClickListener(panel);
    }

    @Override
    public void onClick(View v) {
        this.panel.expand();
    }
}
