/*
 * Wraps an ItemPositionListener. Each item click is first passed to the wrapped listener with the
 * same position, and only then is the SearchResultPanel's hide called. Instances come only from
 * create.
 */
package com.quarovia.ipsmap.ui.widget;

import com.quarovia.ipsmap.ui.item.ItemPositionListener;

final class HidePanelSelectListener implements ItemPositionListener {
    private final SearchResultPanel panel;
    private final ItemPositionListener listener;

    private HidePanelSelectListener(SearchResultPanel panel, ItemPositionListener listener) {
        this.panel = panel;
        this.listener = listener;
    }

    public static ItemPositionListener create(SearchResultPanel panel, ItemPositionListener listener) {
        return new HidePanelSelectListener(panel, listener);
    }

    @Override
    public void onItemClick(int position) {
        this.listener.onItemClick(position);
        this.panel.hide();
    }
}
