/*
 * Callbacks through which a presenter hands car check results to a screen, each delivering one
 * kind of list or item; failures arrive through showError, inherited from IpsView.
 */
package com.quarovia.ipsmap.presenter.view;

import com.quarovia.ipsmap.base.IpsView;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.bean.TrackingRecord;
import com.quarovia.location.ipsmap.model.bean.UserSummary;
import com.quarovia.location.ipsmap.model.entity.LocationShare;
import com.quarovia.location.ipsmap.model.entity.Poi;

import java.util.ArrayList;
import java.util.List;

public interface CarCheckView extends IpsView {
    void showRecords(String groupId, List<LocationShare> list);

    void showCarCheck(Poi poi);

    void showCheckRecords(String groupId, List<LocationShare> list);

    void showCheckList(String key, ArrayList<LocationRegionData> list);

    void showZones(ArrayList<TrackingRecord> items);

    void showSummaries(List<UserSummary> list);

    void showNames(List<String> names);
}
