/*
 * Describes one area of a floor by its outline polygon, in degrees, with longitude as x and
 * latitude as y. contains tests whether a point lies inside it, and area measures it so that
 * RegionComparator can put smaller, inner regions first. Regions used for transfers also keep
 * their route stops and the ids of linked regions, so the router can hop between floors.
 */
package com.fenrovia.engine;

import com.fenrovia.engine.core.model.GeoPoint;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A named area of a floor (shop, room, boundary, freedom zone, transfer link...), given by its
 * outline. Transfer regions also carry the route stops inside them and the ids of the transfer
 * regions they lead to on other floors.
 */
public class Region {
    public int id;
    public String name;
    public String type;
    public String subtype;
    public String params = "";
    public boolean autoSwitch;
    public Floor floor;
    public double lon, lat;
    List<GeoPoint> outline = new ArrayList<>();
    List<RouteGraph.Stop> stops = new ArrayList<>();
    List<Integer> linkedIds = new ArrayList<>();
    RouteSearch.Node resolvedNode;
    boolean nodeResolved;

    /**
     * Ray casting over the outline; a region without an outline contains nothing.
     */
    public boolean contains(double lon, double lat) {
        boolean inside = false;
        // j trails i by one, so each pass visits the edge between consecutive vertices and the
        // closing edge from the last vertex back to the first.
        for (int i = 0, j = outline.size() - 1; i < outline.size(); j = i++) {
            GeoPoint a = outline.get(i), b = outline.get(j);
            // Counts edges crossing the point's latitude left of or at... right of the point; an
            // odd count means inside. Horizontal edges fail the first test, so the division never
            // sees a zero denominator.
            if ((a.latitude > lat) != (b.latitude > lat)
                    && lon < (b.longitude - a.longitude) * (lat - a.latitude) / (b.latitude - a.latitude) + a.longitude)
                inside = !inside;
        }
        return inside;
    }

    public double getLatitude() {
        return lat;
    }

    public double getLongitude() {
        return lon;
    }

    public String getFloorId() {
        // Needs floor to be set.
        return floor.id;
    }

    public int getFloorNumber() {
        return floor.number;
    }

    /**
     * Smaller regions first, so a tap reports the innermost region at the front.
     */
    public static class RegionComparator implements Comparator<Region> {
        @Override
        public int compare(Region a, Region b) {
            return Double.compare(a.area(), b.area());
        }
    }

    double area() {
        double sum = 0;
        for (int i = 0, j = outline.size() - 1; i < outline.size(); j = i++)
            sum += outline.get(j).longitude * outline.get(i).latitude - outline.get(i).longitude * outline.get(j).latitude;
        return Math.abs(sum / 2);
    }
}
