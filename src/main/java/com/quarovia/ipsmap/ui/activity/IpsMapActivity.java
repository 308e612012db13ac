package com.quarovia.ipsmap.ui.activity;

import android.os.Bundle;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.base.BaseIpsMapActivity;
import com.quarovia.ipsmap.presenter.MappingPresenter;
import com.quarovia.ipsmap.presenter.view.CarCheckView;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.bean.TrackingRecord;
import com.quarovia.location.ipsmap.model.bean.UserSummary;
import com.quarovia.location.ipsmap.model.entity.LocationShare;
import com.quarovia.location.ipsmap.model.entity.Poi;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's indoor map screen: opened by IpsMap.openMap / openMapById / handleUrlIntent.
 */
public class IpsMapActivity extends BaseIpsMapActivity<MappingPresenter> implements CarCheckView {

    @Override
    protected int getLayoutId() {
        return R.layout.ipsmap_activity_map;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void showRecords(String deviceId, List<LocationShare> list) {
    }

    @Override
    public void showCarCheck(Poi poi) {
    }

    @Override
    public void showCheckRecords(String regionName, List<LocationShare> list) {
    }

    @Override
    public void showCheckList(String id, ArrayList<LocationRegionData> list) {
    }

    @Override
    public void showZones(ArrayList<TrackingRecord> items) {
    }

    @Override
    public void showSummaries(List<UserSummary> list) {
    }

    @Override
    public void showNames(List<String> names) {
    }
}
