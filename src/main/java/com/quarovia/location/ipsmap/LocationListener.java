package com.quarovia.location.ipsmap;

public interface LocationListener {
    /**
     * Runs on the thread that created the MapController; location is null when the engine still
     * has no fix after refreshInterval.
     */
    void onLocation(IpsLocation location);
}
