/*
 * Callbacks a presenter uses to deliver region data to a screen, from grouped district lists down
 * to one region's location entries; errors come through IpsView.showError.
 */
package com.quarovia.ipsmap.presenter.view;

import com.quarovia.ipsmap.base.IpsView;
import com.quarovia.location.ipsmap.model.bean.GenreItem;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.bean.RegionGroup;

import java.util.ArrayList;
import java.util.List;

public interface RegionView extends IpsView {

    void showDistricts(List<RegionGroup> regions);

    void showRegions(List<GenreItem> list);

    void showRegion(GenreItem genre, ArrayList<LocationRegionData> list);

    void showRegionDetail(String key, String prefix, ArrayList<LocationRegionData> list);

    void showRegionPairs(List<String> names, List<GenreItem> genres);

}
