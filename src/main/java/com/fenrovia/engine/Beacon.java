/*
 * Holds a beacon's map data: ids, addresses and names for its Wi-Fi and Bluetooth LE sides, its
 * position, its links, an optional iBeacon identity and the floor it is on.
 */
package com.fenrovia.engine;

import java.util.Comparator;

/**
 * A Wi-Fi and/or Bluetooth LE beacon of a floor, with the signal level stored for that floor.
 */
class Beacon {
    long id;
    Double rssi;
    String mac;
    int type;
    double lon, lat;
    Floor floor;
    String wifiMac, wifiSsid;
    long wifiId;
    int wifiPower;
    String btleMac, btleName;
    long btleId;
    int btlePower;
    String storeLink, pushLink, pushName;
    IBeacon iBeacon;

    static class IBeacon {
        final String prefix, uuid, major, minor;
        final int calPow;

        IBeacon(String prefix, String uuid, String major, String minor, int calPow) {
            this.prefix = prefix;
            this.uuid = uuid;
            this.major = major;
            this.minor = minor;
            this.calPow = calPow;
        }
    }

    /**
     * Orders by id, for the binary searches over a floor's beacon list.
     */
    static class BeaconComparator implements Comparator<Beacon> {
        /**
         * Uses Long.compare rather than subtracting ids, so ids far apart cannot overflow into the
         * wrong sign.
         */
        @Override
        public int compare(Beacon a, Beacon b) {
            return Long.compare(a.id, b.id);
        }
    }
}
