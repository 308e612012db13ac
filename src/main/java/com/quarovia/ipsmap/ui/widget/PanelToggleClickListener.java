/*
 * Click listener, made through the static factory, that calls toggle() on its BottomSheetPanel,
 * flipping the sheet between expanded and collapsed.
 */
package com.quarovia.ipsmap.ui.widget;

import android.view.View;

// Toggles the bottom sheet panel on click
final class PanelToggleClickListener implements View.OnClickListener {

    private final BottomSheetPanel panel;

    private PanelToggleClickListener(BottomSheetPanel panel) {
        this.panel = panel;
    }

    public static View.OnClickListener create(BottomSheetPanel panel) {
        return new PanelToggleClickListener(panel);
    }

    @Override
    public void onClick(View v) {
        panel.toggle();
    }
}
