/*
 * Keeps a multi-floor map: loadFloors reads floorlist.xml into sorted floors and display labels,
 * then linkNodes builds a search graph with one RouteSearch.Node per floor stop, joined to its
 * neighbours and, through transfer links, to stops on other floors. To route, findClosestNode
 * snaps a free point onto the nearest graph edge, RouteSearch.runSearch sets previous pointers,
 * and computeRoute or computePath follows those pointers into a list of route points. Both route
 * methods share previousStart, previousEnd and previousMode to skip a repeated search, so each
 * call can clear the other's cached endpoint. The class also parses beacon elements, measures
 * route lengths in floor-scaled units and tracks a current and a selected floor.
 */
package com.fenrovia.engine;

import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class FloorMap {
    String name;
    String description;
    File directory = null;
    boolean editable = false;
    /**
     * Starts as a floor with id "0" and number 0; addFloor replaces it.
     */
    Floor currentFloor = new Floor(this, "0", "initial", "initail", 0);
    List<Floor> floors = new ArrayList<>();
    /**
     * Filled by linkNodes with every floor link whose type is "transfer"; findTransfer searches it
     * by id.
     */
    List<Region> transfers = new ArrayList<>();
    List<Waypoint> zones = new ArrayList<>();
    List<Beacon> beacons = new ArrayList<>();
    /**
     * Index 0 always holds "+ FLOOR", so the label of the floor at position i in the sorted floors
     * is at i + 1, as long as labels are rebuilt after each change to floors.
     */
    List<String> floorLabels = new ArrayList<>();
    List<Beacon> pendingBeacons = new ArrayList<>();
    List<Beacon> otherBeacons = new ArrayList<>();
    LongSparseArray<SparseArray<Double>> wifiSignals = null;
    SparseArray<Double> signalPowers = new SparseArray<>();
    long loadedAt = System.currentTimeMillis();
    /**
     * One node per floor stop, built by linkNodes; nodes made by findClosestNode are never added
     * here.
     */
    List<RouteSearch.Node> nodes = new ArrayList<>();
    private Floor selectedFloor = null;
    /**
     * Set to the latest result by computePath and computeRoute.
     */
    private List<MapController.RoutePoint> lastPath;
    private boolean hasLastPath;
    private boolean floorSelected = false;
    /**
     * These are the endpoints of the last search (the other method's is null); a route call runs a
     * new search only when its endpoint or the route mode of the last search differs.
     */
    RouteSearch.Node previousStart = null;
    RouteSearch.Node previousEnd = null;
    /**
     * Starts at 0, like an int field always does, until the first search stores RouteMode.current.
     */
    int previousMode;
    /**
     * Holds the merged linkMap of every floor loadFloors accepts; when two floors use the same
     * key, the floor read later wins.
     */
    HashMap<String, Region> transferIndex = new HashMap<>();
    FloorMap(String name, String description){
        this.name = name;
        this.description = description;
        // Reserves label index 0 before any floor label is appended.
        floorLabels.add(0, "+ FLOOR");
    }

    /**
     * Returns the first node matching both the stop id and the floor number, or null when there is
     * none; stop ids alone can repeat across floors.
     */
    private RouteSearch.Node findNode(int id, int number){
        if ( nodes == null ) return null;
        RouteSearch.Node result = null;
        for (RouteSearch.Node n: nodes)
            if (n.id == id && n.floor.number == number){
                result = n;
                break;
            }
        return result;
    }

    /**
     * Pads single digits to two places: -12 gives "B12", -3 gives "B03", 0 gives "Lobby", 5 gives
     * "F05" and 12 gives "F12".
     */
    public static String floorLabel(int level) {
        String txt;
        if(level <= -10) {
            txt = "B"+Integer.toString(-level);
        } else if(level > -10 && level < 0) {
            txt = "B0"+Integer.toString(-level);
        } else if(level == 0) {
            return "Lobby";
        } else if (level < 10 && level > 0){
            txt = "F0"+Integer.toString(level);
        } else if (level < 10){
            return null;
        } else {
            txt = "F" + Integer.toString(level);
        }
        return txt;
    }

    /**
     * Must be called on a START_TAG and returns on the matching END_TAG. Nested elements are
     * tracked by depth: for <a><b/></a>, the depth goes 1, 2, 1, 0.
     */
    private void skipElement(XmlPullParser xpp) throws IOException, XmlPullParserException {
        if (xpp.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (xpp.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Linear search for the first transfer with this id; returns null when transfers is empty or
     * has no match.
     */
    private Region findTransfer(int id){
        Region link = null;
        if (transfers == null || transfers.isEmpty()) return link;
        for (Region t: transfers )
            if (t.id == id){
                link = t;
                break;
            }
        return link;
    }

    private void linkNodes(){
        // Keys are the floor id string, a colon and the stop id. For example, floor "A" and stop 7
        // give "A:7", so floor "1" with stop 11 and floor "11" with stop 1 stay apart.
        HashMap<String, RouteSearch.Node> nodeTable = new HashMap<>();
        // Transfers are collected before any node is linked, because the linking loop below looks
        // up linked transfers through findTransfer.
        for (Floor floor : floors)
            for (Region link : floor.links) {
                if (link.type == null) continue;
                if (link.type.equals("transfer"))
                    transfers.add(link);
            }
        // create nodes
        for (Floor floor : floors)
            for (RouteGraph.Stop stop : floor.stops) {
                // Nodes are created for all floors before any are linked, so a neighbour or
                // transfer stop on a later floor already has its node.
                RouteSearch.Node node = new RouteSearch.Node(stop, floor);
                nodes.add(node);
                nodeTable.put(floor.id + ":" + node.id, node); // create a floor.id + stop.id -> node mapping table
            }
        for (Floor floor : floors)
            for (RouteGraph.Stop stop : floor.stops) {
                RouteSearch.Node node = nodeTable.get(floor.id + ":" + stop.id);
                // link the node to the nodes of its neighbouring stops
                for (RouteGraph.Stop neighbour: stop.neighbours){
                    // Neighbours are looked up on the same floor only, so a neighbour id is
                    // resolved within this stop's floor.
                    RouteSearch.Node nd = nodeTable.get(floor.id + ":" + neighbour.id);
                    node.neighbors.add(nd);
                }
                // link the nodes of transfer stops to its connected nodes
                if (stop.link != null && stop.link.type !=null && stop.link.type.equals("transfer")) {
                    if (stop.link.linkedIds.isEmpty()) continue;
                    // Each linked transfer's stops gain an edge to this node; the opposite edge is
                    // added only when the linked transfer's own stops are handled and list this
                    // transfer's id in turn.
                    for (Integer id: stop.link.linkedIds){
                        Region linkedLink = findTransfer(id);
                        if (linkedLink == null) continue;
                        if (linkedLink.stops == null) continue;
                        for (RouteGraph.Stop s : linkedLink.stops){ // stops of the linked transfer
                            RouteSearch.Node linkNode = nodeTable.get(linkedLink.getFloorId() + ":" + s.id);
                            if (linkNode == null) continue;
                            linkNode.neighbors.add(node); // node currently being handled
                        }
                    }
                }
            }
    }

    /**
     * Divides the screen distance by the scale of the first floor with this number. For example, a
     * screen distance of 50 on a floor of scale 2.5 gives 20.
     */
    double weightedDistance(double lon1, double lat1,double lon2,double lat2, int floor) {
        double screendistance = MapCore.distance(lon1, lat1, lon2, lat2);
        double w = 0.0;
        for (Floor f : floors)
            if (f.number == floor) {
                w = f.scale;
                break;
            }
        // If no floor has this number, w stays 0 and the double division gives Infinity, or NaN
        // when the distance is also 0.
        return screendistance / w;
    }

    /**
     * Sums the scaled lengths of consecutive pairs that share a floor, skipping pairs that change
     * floor. For points A, B, C where only B and C share a floor, only B to C is counted.
     */
    double pathLength(List<MapController.RoutePoint> points) {
        if (points.size() < 2)
            return 0;
        int i = 0;
        double distance = 0;
        for (MapController.RoutePoint p : points) {
            i++;
            // i is advanced before use, so p is the point at i - 1 and each pair is (i - 1, i);
            // the loop stops once i reaches the last index.
            if (points.get(i).floorNumber == p.floorNumber)
                distance += weightedDistance(p.lon, p.lat, points.get(i).lon, points.get(i).lat, p.floorNumber);
            if (i == points.size() - 1)
                break;
        }
        return distance;
    }

    /**
     * When editable, it adds an empty floor numbered id, makes it current, re-sorts floors and
     * rebuilds every label. Otherwise it only switches currentFloor to an existing floor with that
     * number.
     */
    int addFloor(int id,String desc, String letter){
        int result = 0;
        if(editable) {
            Floor f = new Floor(this,"0", desc, letter, id);
            f.initEmpty();
            floors.add(f);
            currentFloor = f;
            // Sorting uses Floor's natural order, so the new floor's position, and with it every
            // label index, can shift.
            Collections.sort(floors);
            floorLabels.clear();
            floorLabels.add(0, "+ FLOOR");
            // Labels are rebuilt from the sorted floors, for example "F02   Cafe" for floor 2 with
            // that description, or "Lobby" alone for floor 0 with none.
            int i = 0;
            for (Floor f2 : floors) {
                if(f2.description != null && !f2.description.isEmpty())
                    floorLabels.add(floorLabel(f2.number) + "   " + f2.description);
                else
                    floorLabels.add(floorLabel(f2.number) );
                // There is no break, so the result is the label index (position + 1) of the last
                // floor whose id equals desc, or 0 when no floor matches.
                if (f2.id.equals(desc))
                    result = i+1;
                i++;
            }
        } else {
            // Returns 1 when some floor has this number (the last such floor becomes current) and
            // 0 otherwise.
            for(Floor f : floors)
                if (f.number == id) {
                    currentFloor = f;
                    result = 1;
                }
        }
        return result;
    }

    /**
     * Snaps a point to the nearest edge between two nodes on the given floor. It returns a new
     * node at the foot of the perpendicular, whose previous is the nearer edge end and whose
     * neighbours are both ends, or null when the floor has no edge.
     */
    RouteSearch.Node findClosestNode(double lon, double lat, int floor) {
        // Records each handled pair as done[a][b]; the check below looks up done[b][a], so an edge
        // listed from both ends is measured only once.
        HashMap<RouteSearch.Node, HashMap<RouteSearch.Node, RouteSearch.Node>> done = new HashMap<>();
        double distance = Double.MAX_VALUE;
        RouteSearch.Node node = null;
        RouteSearch.Node nodeA = null;
        RouteSearch.Node nodeB = null;
        for (RouteSearch.Node a :nodes){
            if (a.floor.number != floor) continue;
            for (RouteSearch.Node b: a.neighbors) {
                if (b.floor.number != floor) continue;
                HashMap<RouteSearch.Node,RouteSearch.Node> table = done.get(b);
                if (table == null) {
                    table = new HashMap<>();
                    done.put(b , table);
                }
                if (table.get(a) != null)
                    continue;
                double y1 = a.getLat();
                double y2 = b.getLat();
                double x1 = a.getLon();
                double x2 = b.getLon();
                // foot of the perpendicular from the given point onto the segment's line
                double a_b = (y2 - y1) / ( x2 - x1 ) ;
                double a_x = (lat + (lon*(1/a_b)));
                double y = (((-a_b * x1) + y1) / ((a_b*a_b) + 1)) + ((a_b*a_b) * a_x / ((a_b*a_b) + 1));

                if( y2 == y1 ){
                    y = y1;
                }
                else if (x1 == x2){
                    y = lat;
                }

                double x = -(y - a_x) * a_b;
                if( y2 == y1 ){
                    x = lon;
                }
                else if (x1 == x2){
                    x = x1;
                }

                // The distance to the nearer end is the fallback used when the foot lies outside
                // the edge's bounding box.
                double distance_a = MapCore.distance(lon, lat, x1, y1);
                double distance_b = MapCore.distance(lon, lat, x2, y2);

                double distance_at = distance_a;
                if (distance_a > distance_b)
                    distance_at = distance_b;

                // use the perpendicular distance only when the foot lies on the segment
                if(!((x > x1 && x > x2) || (x < x1 && x < x2) || (y < y1 && y < y2) || (y > y1 && y > y2)))
                    distance_at = MapCore.distance(lon, lat, x, y);
                // Only a strictly smaller distance replaces the best so far, so on a tie the edge
                // found first is kept.
                if ( distance_at < distance ){
                    if (distance_a > distance_b){
                        nodeA = b;
                        nodeB = a;
                    }
                    else {
                        nodeA = a;
                        nodeB = b;
                    }
                    // The new node is placed at the foot (x, y) even when the distance above came
                    // from an end of the edge.
                    RouteGraph.Stop geo = new RouteGraph.Stop(0, x, y);
                    node = new RouteSearch.Node(geo, a.floor);
                    distance = distance_at;
                }
                // Marks (a, b) as done so that, when b is reached later with a as its neighbour,
                // the edge is skipped.
                HashMap<RouteSearch.Node,RouteSearch.Node> table2 = done.get(a);
                if (table2 == null) {
                    table2 = new HashMap<>();
                    done.put(a , table2);
                }
                table2.put(b, a);
            }
        }

        if (node == null)
            return null;
        // The route methods read previous as the graph stop to route from or to, so it must be the
        // nearer end.
        node.previous = nodeA;
        node.neighbors.add(nodeA);// add both node A and node B to the search
        node.neighbors.add(nodeB);
        return node;
    }

    /**
     * Reads one beacon element: lat and lon come from its attributes, then child "tag" elements
     * supply key and value pairs by attribute position. It returns a Beacon only for type 1 with a
     * non-zero WiFi id, type 2 with a non-zero BTLE id, or type 3 with both ids non-zero;
     * otherwise it returns null.
     */
    Beacon parseBeacon(XmlPullParser xpp) throws IOException, XmlPullParserException {
        int type = 0;
        double lon = 0, lat = 0;
        String pushLink = null, pushName = null, storeLink = null;
        String wifiMac = null, wifiSsid = null;
        long wifiId = 0;
        String btleMac = null, btleName = null;
        long btleId = 0;
        int wifiPower = 0;
        String i_prefix = null, i_uuid = null, i_major = null, i_minor = null; int i_calPow = 0;
        int btlePower = 0;
        Floor floor = null;

        for(int i = 0; i < xpp.getAttributeCount(); i++) {
            if(xpp.getAttributeName(i).equals("lat"))
                lat = Double.parseDouble(xpp.getAttributeValue(i));
            else if(xpp.getAttributeName(i).equals("lon"))
                lon = Double.parseDouble(xpp.getAttributeValue(i));
        }

        // Stops at the beacon's own END_TAG, because each child is consumed up to its end tag
        // before the loop advances again.
        while (xpp.next() != XmlPullParser.END_TAG) {
            if (xpp.getEventType() != XmlPullParser.START_TAG)
                continue;
            // Attribute 0 is the key, compared without regard to case, and attribute 1 is the
            // value; a malformed number throws NumberFormatException.
            if (xpp.getName().equals("tag")) {
                if(xpp.getAttributeValue(0).equalsIgnoreCase("BEACON_TYPE"))
                    type = Integer.parseInt(xpp.getAttributeValue(1));
                else if(xpp.getAttributeValue(0).equalsIgnoreCase("MAC_WIFI"))
                    wifiMac = xpp.getAttributeValue(1);
                else if(xpp.getAttributeValue(0).equalsIgnoreCase("ID_WIFI"))
                    wifiId = Long.parseLong(xpp.getAttributeValue(1));
                else if(xpp.getAttributeValue(0).equalsIgnoreCase("WIFI_SSID"))
                    wifiSsid = xpp.getAttributeValue(1);
                else if(xpp.getAttributeValue(0).equalsIgnoreCase("POW_WIFI"))
                    wifiPower = Integer.parseInt(xpp.getAttributeValue(1));
                else if(xpp.getAttributeValue(0).equalsIgnoreCase("MAC_BTLE"))
                    btleMac = xpp.getAttributeValue(1);
                else if(xpp.getAttributeValue(0).equalsIgnoreCase("ID_BTLE"))
                    btleId = Long.parseLong(xpp.getAttributeValue(1));
                else if(xpp.getAttributeValue(0).equalsIgnoreCase("NAME_BTLE"))
                    btleName = xpp.getAttributeValue(1);
                else if(xpp.getAttributeValue(0).equalsIgnoreCase("POW_BTLE"))
                    btlePower = Integer.parseInt(xpp.getAttributeValue(1));
                else if(xpp.getAttributeValue(0).equalsIgnoreCase("STORE_LINK"))
                    storeLink = xpp.getAttributeValue(1);
                else if(xpp.getAttributeValue(0).equalsIgnoreCase("PUSH_LINK"))
                    pushLink = xpp.getAttributeValue(1);
                else if(xpp.getAttributeValue(0).equalsIgnoreCase("PUSH_NAME"))
                    pushName = xpp.getAttributeValue(1);
                else if(xpp.getAttributeValue(0).equalsIgnoreCase("IBEACON_PREFIX"))
                    i_prefix = xpp.getAttributeValue(1);
                else if(xpp.getAttributeValue(0).equalsIgnoreCase("IBEACON_UUID"))
                    i_uuid = xpp.getAttributeValue(1);
                else if(xpp.getAttributeValue(0).equalsIgnoreCase("IBEACON_MAJOR"))
                    i_major = xpp.getAttributeValue(1);
                else if(xpp.getAttributeValue(0).equalsIgnoreCase("IBEACON_MINOR"))
                    i_minor = xpp.getAttributeValue(1);
                else if(xpp.getAttributeValue(0).equalsIgnoreCase("IBEACON_1MTXPOWER"))
                    i_calPow = Integer.parseInt(xpp.getAttributeValue(1));
                else if(xpp.getAttributeValue(0).equalsIgnoreCase("FLOOR")) {
                    // The floor is matched against floors that are already loaded, so beacons
                    // parsed before loadFloors, or with an unknown number, keep a null floor.
                    int fno = Integer.parseInt(xpp.getAttributeValue(1));
                    // Find floor with this value
                    for(Floor fl : floors) {
                        if(fl.number == fno) {
                            floor = fl;
                            break;
                        }
                    }
                }
                // Moves to the tag's END_TAG, so each tag element is expected to be empty.
                xpp.nextTag();
            } else {
                skipElement(xpp);
            }
        }

        Beacon m = new Beacon();

        if (storeLink != null)
            m.storeLink = storeLink;

        if (pushLink != null)
            m.pushLink = pushLink;

        if (pushName != null)
            m.pushName = pushName;

        // An iBeacon record is built whenever a prefix is present, even if uuid, major or minor
        // are missing.
        if (i_prefix != null)
            m.iBeacon = new Beacon.IBeacon(i_prefix,i_uuid,i_major,i_minor,i_calPow);

        // For type 1, the id, mac and rssi come from the WiFi values. For types 2 and 3 they come
        // from the BTLE values, so for type 3 the WiFi values are stored but not used as the id.
        if (type == 1 && wifiId != 0 ){
            m.lon = lon;
            m.lat = lat;
            m.floor = floor;
            m.wifiMac = wifiMac;
            m.wifiId = wifiId;
            m.wifiSsid = wifiSsid;
            m.wifiPower = wifiPower;
            m.id = wifiId;
            m.mac = wifiMac;
            m.rssi = (double) wifiPower;
        }
        else if (type == 2 && btleId != 0 ){
            m.lon = lon;
            m.lat = lat;
            m.floor = floor;
            m.btleMac = btleMac;
            m.btleId = btleId;
            m.btleName = btleName;
            m.btlePower = btlePower;
            m.id = btleId;
            m.mac = btleMac;
            m.rssi = (double) btlePower;
        }
        else if (type == 3 && btleId != 0 && wifiId != 0 ){
            m.lon = lon;
            m.lat = lat;
            m.floor = floor;
            m.wifiMac = wifiMac;
            m.wifiId = wifiId;
            m.wifiSsid = wifiSsid;
            m.wifiPower = wifiPower;
            m.btleMac = btleMac;
            m.btleId = btleId;
            m.btleName = btleName;
            m.btlePower = btlePower;
            m.id = btleId;
            m.mac = btleMac;
            m.rssi = (double) btlePower;
        }
        else
            return null;
        // The type is set only after a branch has accepted the beacon; rejected input has already
        // returned null.
        m.type = type;
        return m;
    }

    public String getName() {
        return name;
    }
    /**
     * Builds a route from the link region to the point (startLon, startLat). The route runs from
     * the link's graph node along previous pointers to the stop nearest the point, then ends at
     * the point's projection onto the graph, not at the point itself.
     */
    List<MapController.RoutePoint> computePath(double startLon, double startLat, Floor floor, Region linkPoint) {
        if (floor == null)
            return null;
        RouteSearch.Node startNode = null;
        // A link with no stops is snapped once to its nearest stop, and that result is cached on
        // the Region. A link with stops uses its first stop's node, which is looked up again on
        // each call.
        if (!linkPoint.nodeResolved){
            if (linkPoint.stops == null || linkPoint.stops.size() == 0) {
                linkPoint.resolvedNode = findClosestNode(linkPoint.lon, linkPoint.lat, linkPoint.getFloorNumber());
                if (linkPoint.resolvedNode == null) return null;
                linkPoint.resolvedNode = linkPoint.resolvedNode.previous;
                linkPoint.nodeResolved = true;
                startNode = linkPoint.resolvedNode;
            }
            else
                startNode = findNode(linkPoint.stops.get(0).id, linkPoint.getFloorNumber());
        }
        else
            startNode = linkPoint.resolvedNode;

        // This snaps the target point; its previous, endNodeLink, is the stop the search must
        // reach.
        RouteSearch.Node endNode = findClosestNode(startLon, startLat, floor.number);
        if (endNode == null)
            return null;
        RouteSearch.Node endNodeLink = endNode.previous;

        if (startNode == null)
            return null;

        // The search runs opposite to computeRoute: from the snapped stop toward the link's node,
        // so parents lead from the link to the end. It is repeated only when the snapped stop or
        // the route mode changes; computeRoute's next call then searches again.
        if (endNodeLink != previousEnd || previousMode != RouteMode.current) { // Search only if necessary
            RouteSearch.runSearch(nodes, endNodeLink, startNode, false);
            previousEnd = endNodeLink;
            previousMode = RouteMode.current;
            previousStart = null;
        }
        List<MapController.RoutePoint> route=new ArrayList<>();
        // Follows parents from the link's node; after a successful search the chain ends at
        // endNodeLink.
        while (true) {
            MapController.RoutePoint point = new MapController.RoutePoint(startNode.getLon(), startNode.getLat());
            point.floorNumber = startNode.floor.number;
            point.floorId = startNode.floor.id;
            point.floorDescription = startNode.floor.description;
            point.tag = startNode.link;
            route.add(point);
            if (startNode.previous == null)
                break;
            startNode = startNode.previous;
        }
        // If the walk stops elsewhere, the two nodes are not connected in the search result, so
        // there is no route.
        if (startNode != endNodeLink)
            return null;

        MapController.RoutePoint endpoint = new MapController.RoutePoint(endNode.getLon(), endNode.getLat());
        endpoint.floorNumber = endNode.floor.number;
        endpoint.floorId = endNode.floor.id;
        endpoint.floorDescription = endNode.floor.description;
        endpoint.tag = endNode.link;
        route.add(endpoint);

        // Drop leading points that lie inside the link area
        List<MapController.RoutePoint> pathToTrim = new ArrayList<>(route);
        // Leading points are dropped while a point and the one after it are both inside the link.
        // For P0, P1 inside and P2 outside, P0 is removed and P1 is kept as the entry point.
        if (pathToTrim.size() >= 2) {
            for (int i = 0; i <= pathToTrim.size() - 2; i++) {
                if (linkPoint.contains(pathToTrim.get(i).lon, pathToTrim.get(i).lat)
                        && linkPoint.contains(pathToTrim.get(i + 1).lon, pathToTrim.get(i + 1).lat)) {
                    route.remove(pathToTrim.get(i));
                } else {
                    break;
                }
            }
        }
        lastPath = route;
        hasLastPath = true;
        return route;
    }

    /**
     * Forwards wheel as needwheelchair and false as isDepartureLinkRouting, so the start point is
     * always kept in the route.
     */
    List<MapController.RoutePoint> computePathWithFlag(double startLon, double startLat, Floor floor, Region linkNode, boolean wheel) {
        return computeRoute(startLon, startLat, floor, linkNode, wheel, false);
    }

    /**
     * Builds a route from the raw start point, through its projection onto the nearest edge, back
     * along previous pointers to the link's graph node. It returns null when either end cannot be
     * snapped or found, or when the link is not reached.
     */
    public List<MapController.RoutePoint> computeRoute(double startLon, double startLat, Floor floor, Region linkNode, boolean needwheelchair, boolean isDepartureLinkRouting) {
        if (floor == null)
            return null;
        RouteSearch.Node startNode = null; // Link nodes to search with
        // Link resolution works as in computePath: the snapped stop is cached for a link without
        // stops, and the first stop is looked up again for a link with stops.
        if (!linkNode.nodeResolved){
            if (linkNode.stops == null || linkNode.stops.size() == 0) {
                linkNode.resolvedNode = findClosestNode(linkNode.lon, linkNode.lat, linkNode.getFloorNumber());
                if (linkNode.resolvedNode == null) return null;
                linkNode.resolvedNode = linkNode.resolvedNode.previous;
                linkNode.nodeResolved = true;
                startNode = linkNode.resolvedNode;
            }
            else
                startNode = findNode(linkNode.stops.get(0).id, linkNode.getFloorNumber());
        }
        else
            startNode = linkNode.resolvedNode;

        RouteSearch.Node endNode = findClosestNode(startLon, startLat, floor.number);
        if (endNode == null)
            return null;
        // The search runs from the link's node to the nearer segment end, so parents lead from
        // that end back to the link. previousStart is kept only when the link is not at the start
        // point itself; null forces a new search on the next call (and computePath's next call
        // searches again).
        if (startNode != previousStart || previousMode != RouteMode.current) { // Search only if necessary
            RouteSearch.runSearch(nodes, startNode, endNode.previous, false);
            previousMode = RouteMode.current;
            previousEnd = null;
            // Compares exact doubles, so only a start point identical to the link's own
            // coordinates clears the cache.
            if (linkNode.getLatitude() != startLat || linkNode.getLongitude() != startLon)
                previousStart = startNode;
            else if (linkNode.getLatitude() == startLat && linkNode.getLongitude() == startLon)
                previousStart = null;
        }
        List<MapController.RoutePoint> route = new ArrayList<>();
        MapController.RoutePoint startpoint = new MapController.RoutePoint(startLon, startLat);
        startpoint.floorNumber = floor.number;
        startpoint.floorId = floor.id;
        startpoint.floorDescription = floor.description;
        // If the search parent of the nearer edge end is the edge's other end, the route jumps
        // straight to that end. For an edge A to B with A nearer and A.previous == B, the route
        // goes foot, B rather than foot, A, B.
        RouteSearch.Node nodeAUX = endNode.previous != null ? endNode.previous.previous : null;
        if (endNode.neighbors.contains(nodeAUX))
            endNode.previous = nodeAUX;

        // When departing from a link, a start point within 14 scaled units of its projection is
        // left out, so the route begins at the projection. For example, a distance of 10 omits it
        // and 20 keeps it.
        if (!isDepartureLinkRouting || weightedDistance(startpoint.lon, startpoint.lat, endNode.getLon(), endNode.getLat(), startpoint.floorNumber) > 14)
            route.add(startpoint);

        // Each step adds the current node and then moves to its parent; the last node added has no
        // parent and must be the link's node.
        while (true) {
            MapController.RoutePoint point = new MapController.RoutePoint(endNode.getLon(), endNode.getLat());
            point.floorNumber = endNode.floor.number;
            point.floorId = endNode.floor.id;
            point.floorDescription = endNode.floor.description;
            point.tag = endNode.link;
            route.add(point);
            if (endNode.previous == null)
                break;
            endNode = endNode.previous;
        }
        if (endNode != startNode)
            return null;
        // Drop trailing points that lie inside the link area
        List<MapController.RoutePoint> pathToTrim = new ArrayList<>(route);
        if (pathToTrim.size() >= 2) {
            // Mirrors computePath's trim from the other end: trailing points are removed while a
            // point and the one before it both lie inside the link.
            for(int i=pathToTrim.size()-1;i>=1;i--) {
                if (linkNode.contains(pathToTrim.get(i).lon, pathToTrim.get(i).lat)
                        && linkNode.contains(pathToTrim.get(i - 1).lon, pathToTrim.get(i - 1).lat)) {
                    route.remove(pathToTrim.get(i));
                } else {
                    break;
                }
            }
        }
        lastPath = route;
        hasLastPath = true;
        return route;
    }

    /**
     * Selection is tracked by the flag, so getSelectedFloor returns null until this is called, and
     * again after clearSelectedFloor.
     */
    void setSelectedFloor(Floor floor) {
        selectedFloor = floor;
        floorSelected = true;
    }
    /**
     * Returns false without reading when the path is not a readable directory or has no
     * floorlist.xml. The directory field is set before the file check. A malformed file throws,
     * and the reader is still closed.
     */
    boolean loadFloors(File directory)
            throws IOException, XmlPullParserException {
        File mapfile;
        if ( !directory.isDirectory() || !directory.canRead() )
            return false;
        this.directory = directory;
        mapfile = new File(directory, "floorlist.xml");
        if ( !mapfile.exists() )
            return false;

        FileInputStream inputStream = new FileInputStream(mapfile);
        InputStreamReader reader = new InputStreamReader(inputStream);
        try {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(reader);
            xpp.nextTag();
            // The root element must be FloorList, otherwise require throws XmlPullParserException.
            xpp.require(XmlPullParser.START_TAG, "", "FloorList");
            while (xpp.next() != XmlPullParser.END_TAG) {
                if (xpp.getEventType() != XmlPullParser.START_TAG)
                    continue;
                if (xpp.getName().equals("floor")) {
                    Floor c = null;
                    String id = "0", desc = null, name = null;
                    int floorNumber = 0;
                    for(int i = 0; i < xpp.getAttributeCount(); i++) {
                        if(xpp.getAttributeName(i).equals("id"))
                            id = xpp.getAttributeValue(i);
                        else if(xpp.getAttributeName(i).equals("number"))
                            floorNumber = Integer.parseInt(xpp.getAttributeValue(i));
                        else if(xpp.getAttributeName(i).equals("desc"))
                            desc = xpp.getAttributeValue(i);
                        else if(xpp.getAttributeName(i).equals("name"))
                            name = xpp.getAttributeValue(i);
                    }
                    // A floor element is kept only with an id other than "0" and a name attribute;
                    // any other floor element is ignored.
                    if (!id.equals("0") && name != null)
                        c = new Floor (FloorMap.this, id, name, desc, floorNumber);
                    if ( c != null ) {
                        floors.add(c);
                        // c.linkMap is read right after construction, so whatever the Floor
                        // constructor builds is merged here.
                        transferIndex.putAll(c.linkMap);
                    }
                    // Moves to the floor's END_TAG, so floor elements are expected to have no
                    // child elements.
                    xpp.nextTag();
                } else {
                    skipElement(xpp);
                }
            }
        } finally {
            reader.close();
        }
        // Labels are appended after whatever floorLabels already holds, in the sorted floor order.
        Collections.sort(floors);

        // Append floorLabels
        for (Floor f : floors) {
            if(f.description != null && !f.description.isEmpty())
                floorLabels.add(floorLabel(f.number) + "   " + f.description);
            else
                floorLabels.add(floorLabel(f.number) );
        }
        // The graph is built last, because it needs every floor's stops and links in place.
        linkNodes();
        return true;
    }

    /**
     * Sums only the first run of same-floor pairs and stops at the first change of floor. For A, B
     * on one floor and C on another, only A to B is counted.
     */
    double pathLengthChecked(List<MapController.RoutePoint> points) {
        if (points.size() < 2)
            return 0;
        int i = 0;
        double distance = 0;
        for (MapController.RoutePoint p : points) {
            i++;
            if (points.get(i).floorNumber != p.floorNumber)
                break;
            distance += weightedDistance(p.lon, p.lat, points.get(i).lon, points.get(i).lat, p.floorNumber);
            if (i == points.size() - 1)
                break;
        }
        return distance;
    }

    /**
     * Picks the closest node itself rather than an edge; on equal distances the earlier node in
     * nodes wins, and it returns null when the floor has no nodes.
     */
    @Deprecated
    RouteSearch.Node findNearestNode(double lon, double lat, int floor) {
        double distance = Double.MAX_VALUE;
        RouteSearch.Node result = null;
        for (RouteSearch.Node n: nodes){
            if (n.floor.number != floor) continue;
            double d = MapCore.distance(lon, lat, n.getLon(), n.getLat());
            if (d < distance) {
                distance = d;
                result = n;
            }
        }
        return result;
    }
    Floor getSelectedFloor(){
        if (!floorSelected) return null;
        return selectedFloor;
    }

    /**
     * Removes every floor with this number through the iterator, which allows removal during
     * iteration. floorLabels, nodes and transfers are left as they are.
     */
    void removeFloor(int id){
        Iterator<Floor> iterator = floors.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().number == id)
                iterator.remove();
        }
    }

    /**
     * Clears both the floor and the flag, so getSelectedFloor returns null again.
     */
    void clearSelectedFloor(){
        selectedFloor = null;
        floorSelected = false;
    }
    /**
     * Only the floor list is emptied; labels, nodes, transfers and cached search endpoints stay as
     * they are.
     */
    void clearFloors(){
        floors.clear();
    }
}
