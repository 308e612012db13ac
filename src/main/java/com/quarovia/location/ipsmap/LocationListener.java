package com.quarovia.location.ipsmap;

public interface LocationListener {
    /**
     * Runs on the thread that created the MapController; location is null when engine.M() is still
     * false after refreshInterval.
     */
    void onLocation(IpsLocation location);
}
