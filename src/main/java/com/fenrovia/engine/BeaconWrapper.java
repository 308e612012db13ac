/*
 * Pairs a Beacon with the level it was heard at in one scan.
 */
package com.fenrovia.engine;

/**
 * One heard beacon of a scan with its signal level in dBm.
 */
class BeaconWrapper {
    final Beacon beacon;
    private final double rssi;

    BeaconWrapper(Beacon beacon, double rssi) {
        this.beacon = beacon;
        this.rssi = rssi;
    }

    double getRssi() {
        return rssi;
    }

    /**
     * Math.round rounds halves up, so -67.5 gives -67 and -67.6 gives -68.
     */
    int getStrength() {
        return (int) Math.round(rssi);
    }
}
