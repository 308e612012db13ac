package com.quarovia.ipsmap.presenter;

import com.quarovia.location.ipsmap.model.bean.DeviceInfo;
import com.parse.ParseException;

import java.util.List;

/**
 * Binds one DeviceInfo region to the query, so handleRegionData knows which region the returned
 * rows belong to.
 */
final class RegionDataCallback implements com.parse.l {
        private final GenrePresenter owner;
        private final DeviceInfo region;

    private RegionDataCallback(GenrePresenter owner, DeviceInfo region) {
        this.owner = owner;
        this.region = region;
    }

    public static com.parse.l create(GenrePresenter owner, DeviceInfo region) {
        return new RegionDataCallback(owner, region);
    }

    /**
     * Casts to List and ParseException; other types throw ClassCastException.
     */
    @Override
    public void a(Object result, java.lang.Throwable error) {
        owner.handleRegionData(region, (List) result, (ParseException) error);
    }

    @Override
    public void a(List results, ParseException e) {
        owner.handleRegionData(region, results, e);
    }
}
