package com.quarovia.ipsmap.ui.widget;

import android.view.View;

/**
 * Click handler for the line bar. It hides the whole panel through collapse().
 */
final class HidePanelClickListener implements View.OnClickListener {
    private final BottomSheetPanel2 panel;

    private HidePanelClickListener(BottomSheetPanel2 panel) {
        this.panel = panel;
    }

    public static View.OnClickListener create(BottomSheetPanel2 panel) {
        return new HidePanelClickListener(panel);
    }

    @Override
    public void onClick(View v) {
        this.panel.collapse();
    }
}
