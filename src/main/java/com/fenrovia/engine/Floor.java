/*
 * Reads one floor's XML file with a pull parser into lists of stops, regions, beacons, fingerprint
 * cells and access points, then links the parsed data together. Stops are wired into a two-way
 * corridor graph after the whole file is read. Regions that name stops become links, and every
 * beacon is merged into the FloorMap's shared, id-sorted beacon list. The constructor loads the
 * file at once when the map has a folder and the file exists; a floor whose load failed stays
 * unloaded. Floors sort by number.
 */
package com.fenrovia.engine;

import android.os.Handler;
import android.util.Xml;

import com.fenrovia.engine.core.model.GeoPoint;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One floor of a building, read from "&lt;id&gt;.xml" in the building folder (format: see
 * stubs/building-server/README.md):
 * &lt;floor scale&gt; with &lt;bounds minlat minlon maxlat maxlon/&gt;, &lt;stop id lat lon next="ids"/&gt;,
 * &lt;region id name type subtype params autoswitch lat lon outline="lat,lon ..." stops="ids"
 * linked="ids"/&gt;, beacons as &lt;node lat lon&gt;&lt;tag k v/&gt;...&lt;/node&gt; and fingerprints as
 * &lt;cell lat lon&gt;&lt;ap mac label rssi/&gt;...&lt;/cell&gt;.
 */
class Floor implements Comparable<Floor> {
    final FloorMap map;
    final String id;
    final String name;
    final String description;
    final int number;
    /** Map distance per metre: metres = distance / scale. */
    double scale = 1;
    List<Region> links = new ArrayList<>();
    List<RouteGraph.Stop> stops = new ArrayList<>();
    Map<String, Region> linkMap = new HashMap<>();
    List<Beacon> beacons = new ArrayList<>();
    List<Region> zones = new ArrayList<>();
    List<CellPositionModel> fingerprints = new ArrayList<>();
    List<AccessPoint> accessPoints = new ArrayList<>();
    double minLat, minLon, maxLat, maxLon;
    /**
     * False while load runs and after a failed load; initEmpty alone sets it true.
     */
    private boolean loaded = false;

    Floor(FloorMap map, String id, String name, String desc, int number) {
        this.map = map;
        this.id = id;
        this.name = name;
        this.description = desc;
        this.number = number;
        // A failed load is only printed; the floor keeps whatever was parsed before the error and
        // stays unloaded.
        if (map.directory != null && getFile().exists()) {
            try {
                load(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    File getFile() {
        return new File(map.directory, id + ".xml");
    }

    /**
     * Clears stops, links, zones, beacons and linkMap, and marks the floor as loaded.
     */
    void initEmpty() {
        stops.clear();
        links.clear();
        zones.clear();
        beacons.clear();
        linkMap.clear();
        loaded = true;
    }

    boolean isLoaded() {
        return loaded;
    }

    void load(Handler handler) throws Exception {
        initEmpty();
        // initEmpty marks the floor as loaded, so the flag is cleared again until parsing and
        // linking finish.
        loaded = false;
        Map<Integer, RouteGraph.Stop> stopIndex = new HashMap<>();
        Map<RouteGraph.Stop, String> next = new HashMap<>();
        XmlPullParser xpp = Xml.newPullParser();
        InputStreamReader reader = new InputStreamReader(new FileInputStream(getFile()), "UTF-8");
        try {
            xpp.setInput(reader);
            xpp.nextTag();
            // The root must be floor, or require throws before anything is read.
            xpp.require(XmlPullParser.START_TAG, null, "floor");
            if (xpp.getAttributeValue(null, "scale") != null)
                scale = Double.parseDouble(xpp.getAttributeValue(null, "scale"));
            // Runs until the END_TAG of floor. Each child that is not a node or a cell is left
            // through skipToEnd, so unknown elements and their children are skipped.
            while (xpp.next() != XmlPullParser.END_TAG) {
                if (xpp.getEventType() != XmlPullParser.START_TAG)
                    continue;
                String tag = xpp.getName();
                if (tag.equals("node")) {
                    Beacon b = map.parseBeacon(xpp);
                    if (b != null) {
                        // A floor already set by parseBeacon is kept.
                        if (b.floor == null)
                            b.floor = this;
                        beacons.add(b);
                    }
                    continue;
                }
                if (tag.equals("bounds")) {
                    minLat = num(xpp, "minlat");
                    minLon = num(xpp, "minlon");
                    maxLat = num(xpp, "maxlat");
                    maxLon = num(xpp, "maxlon");
                } else if (tag.equals("stop")) {
                    // A missing lat or lon reads as 0. The next attribute is kept as raw text and
                    // resolved after the file is read, since it may name stops that come later.
                    RouteGraph.Stop s = new RouteGraph.Stop(Integer.parseInt(xpp.getAttributeValue(null, "id")), num(xpp, "lon"), num(xpp, "lat"));
                    stops.add(s);
                    stopIndex.put(s.id, s);
                    next.put(s, xpp.getAttributeValue(null, "next"));
                } else if (tag.equals("region")) {
                    // Regions resolve their stops at once through stopIndex, so only stops that
                    // appear earlier in the file are linked to the region.
                    zones.add(readRegion(xpp, stopIndex));
                } else if (tag.equals("cell")) {
                    fingerprints.add(readCell(xpp));
                    continue;
                } else if (tag.equals("ap")) {
                    // A missing lat, lon, elevation or sensitivity reads as 0, but model must
                    // parse as an integer or the whole load fails.
                    accessPoints.add(new AccessPoint(Integer.parseInt(xpp.getAttributeValue(null, "model")), num(xpp, "lat"), num(xpp, "lon"),
                            xpp.getAttributeValue(null, "mac"), (float) num(xpp, "elevation"), (float) num(xpp, "sensitivity")));
                }
                skipToEnd(xpp);
            }
        } finally {
            reader.close();
        }
        // All stops share the first stop's latitude as their projection latitude; with no stops
        // the loop body never runs, so get(0) is not reached.
        for (RouteGraph.Stop s : stops)
            s.projectionLatitude = stops.get(0).latitude;
        // Corridors run both ways.
        for (Map.Entry<RouteGraph.Stop, String> e : next.entrySet())
            for (int n : ids(e.getValue())) {
                RouteGraph.Stop other = stopIndex.get(n);
                if (other == null)
                    continue;
                if (!e.getKey().neighbours.contains(other))
                    e.getKey().neighbours.add(other);
                if (!other.neighbours.contains(e.getKey()))
                    other.neighbours.add(e.getKey());
            }
        // Beacons are sorted by id, then each goes into map.beacons at its insertion point, which
        // keeps that list sorted; an id already there is not added again. For example, ids [3, 9]
        // and beacon 5 give binarySearch -2, so it is inserted at index 1.
        Collections.sort(beacons, new Beacon.BeaconComparator());
        for (Beacon b : beacons) {
            int pos = Collections.binarySearch(map.beacons, b, new Beacon.BeaconComparator());
            if (pos < 0)
                map.beacons.add(-pos - 1, b);
        }
        loaded = true;
    }

    private Region readRegion(XmlPullParser xpp, Map<Integer, RouteGraph.Stop> stopIndex) {
        Region r = new Region();
        r.floor = this;
        r.id = Integer.parseInt(xpp.getAttributeValue(null, "id"));
        r.name = xpp.getAttributeValue(null, "name");
        r.type = xpp.getAttributeValue(null, "type");
        r.subtype = xpp.getAttributeValue(null, "subtype");
        if (xpp.getAttributeValue(null, "params") != null)
            r.params = xpp.getAttributeValue(null, "params");
        // Only the exact text "true" enables it.
        r.autoSwitch = "true".equals(xpp.getAttributeValue(null, "autoswitch"));
        r.lat = num(xpp, "lat");
        r.lon = num(xpp, "lon");
        // The outline holds whitespace-separated pairs; each pair is split at its comma into the
        // two GeoPoint arguments, in file order.
        String outline = xpp.getAttributeValue(null, "outline");
        if (outline != null)
            for (String p : outline.trim().split("\\s+")) {
                String[] ll = p.split(",");
                r.outline.add(new GeoPoint(Double.parseDouble(ll[0]), Double.parseDouble(ll[1])));
            }
        for (int s : ids(xpp.getAttributeValue(null, "stops"))) {
            RouteGraph.Stop stop = stopIndex.get(s);
            if (stop != null) {
                stop.link = r;
                r.stops.add(stop);
            }
        }
        for (int l : ids(xpp.getAttributeValue(null, "linked")))
            r.linkedIds.add(l);
        // A region that reached at least one stop also becomes a link, keyed "floorId:regionId",
        // such as "2:14" for region 14 of floor "2".
        if (!r.stops.isEmpty()) {
            links.add(r);
            linkMap.put(id + ":" + r.id, r);
        }
        return r;
    }

    private CellPositionModel readCell(XmlPullParser xpp) throws Exception {
        CellPositionModel cell = new CellPositionModel(num(xpp, "lat"), num(xpp, "lon"));
        List<Object[]> aps = new ArrayList<>();
        while (xpp.next() != XmlPullParser.END_TAG) {
            if (xpp.getEventType() != XmlPullParser.START_TAG)
                continue;
            // Each child's mac becomes a Waypoint id via macToLong and its rssi a weight; the two
            // stay together in one array while sorting.
            aps.add(new Object[]{new Waypoint(Waypoint.macToLong(xpp.getAttributeValue(null, "mac")), xpp.getAttributeValue(null, "label")), num(xpp, "rssi")});
            skipToEnd(xpp);
        }
        // Strongest first: the score methods anchor on the first stored cell.
        Collections.sort(aps, (a, b) -> Double.compare((Double) b[1], (Double) a[1]));
        for (Object[] ap : aps) {
            cell.cells.add((Waypoint) ap[0]);
            cell.cellWeights.add((Double) ap[1]);
        }
        return cell;
    }

    /**
     * A missing attribute reads as 0.
     */
    private static double num(XmlPullParser xpp, String name) {
        String v = xpp.getAttributeValue(null, name);
        return v == null ? 0 : Double.parseDouble(v);
    }

    /**
     * "3, 7 12" gives [3, 7, 12]; null gives an empty list, and empty pieces, such as those from a
     * leading comma, are skipped.
     */
    private static List<Integer> ids(String list) {
        List<Integer> result = new ArrayList<>();
        if (list != null)
            for (String s : list.split("[,\\s]+"))
                if (!s.isEmpty())
                    result.add(Integer.parseInt(s));
        return result;
    }

    /**
     * Called right after a START_TAG, hence depth 1: for <region><x/></region> the depth goes 2,
     * 1, 0 and stops on the region's END_TAG.
     */
    private static void skipToEnd(XmlPullParser xpp) throws Exception {
        int depth = 1;
        while (depth != 0) {
            int e = xpp.next();
            if (e == XmlPullParser.END_TAG)
                depth--;
            else if (e == XmlPullParser.START_TAG)
                depth++;
        }
    }

    /**
     * Bounds are inclusive; without a bounds element they stay 0, so only the point (0, 0) is
     * inside.
     */
    boolean contains(double lon, double lat) {
        return lat >= minLat && lat <= maxLat && lon >= minLon && lon <= maxLon;
    }

    @Override
    public int compareTo(Floor other) {
        return Integer.compare(number, other.number);
    }
}
