/*
 * A value type that pairs an access point's MAC, held as a number, with an antenna label. Equality
 * and hashing use both, so it can serve as a set or map key.
 */
package com.fenrovia.engine;

/**
 * One scanned or stored cell: an access point's MAC and the antenna label ("1".."7").
 */
class Waypoint {
    final long mac;
    final String label;

    Waypoint(long mac, String label) {
        this.mac = mac;
        this.label = label;
    }

    /**
     * Strips the colons and parses the rest as base 16, so "00:00:00:00:01:0A" becomes 266; text
     * that is not hex throws NumberFormatException.
     */
    static long macToLong(String mac) {
        return Long.parseLong(mac.replace(":", ""), 16);
    }

    @Override
    public boolean equals(Object o) {
        // Needs a non-null label on both sides.
        return o instanceof Waypoint && ((Waypoint) o).mac == mac && ((Waypoint) o).label.equals(label);
    }

    @Override
    public int hashCode() {
        return Long.valueOf(mac).hashCode() * 31 + label.hashCode();
    }
}
