/*
 * Handles a click in the region list. It forwards the position to the wrapped listener, then
 * clears every region's selected flag, marks the clicked one and asks the panel's adapter to
 * redraw, so at most one region stays selected.
 */
package com.quarovia.ipsmap.ui.widget;

import com.quarovia.ipsmap.ui.item.ItemPositionListener;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;

import java.util.List;

final class RegionSelectListener implements ItemPositionListener {
    private final SearchResultPanel panel;
    private final List regions;
    private final ItemPositionListener listener;

    private RegionSelectListener(SearchResultPanel panel, ItemPositionListener listener, List regionList) {
        this.panel = panel;
        this.listener = listener;
        this.regions = regionList;
    }

    public static ItemPositionListener create(SearchResultPanel panel, ItemPositionListener listener, List regionList) {
        return new RegionSelectListener(panel, listener, regionList);
    }

    @Override
    public void onItemClick(int position) {
        this.listener.onItemClick(position);
        for (LocationRegionData data : (List<LocationRegionData>) this.regions) {
            data.setSelected(false);
        }
        ((LocationRegionData) this.regions.get(position)).setSelected(true);
        this.panel.adapter.notifyDataSetChanged();
    }
}
