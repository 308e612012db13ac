/*
 * Sends a region tag tap from the district list to SearchGenreFragment.selectRegion, which logs
 * the pick, returns the region to the hosting activity with RESULT_OK and finishes it.
 */
package com.quarovia.ipsmap.ui.search;

import com.quarovia.ipsmap.ui.item.RegionTagItemFactory;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;

final class RegionSelectListener implements RegionTagItemFactory.RegionTagListener {
    private final SearchGenreFragment fragment;

    private RegionSelectListener(SearchGenreFragment fragment) {
        this.fragment = fragment;
    }

    public static RegionTagItemFactory.RegionTagListener create(SearchGenreFragment fragment) {
        return new RegionSelectListener(fragment);
    }

    @Override
    public void onRegionSelected(LocationRegionData region) {
        fragment.selectRegion(region);
    }
}
