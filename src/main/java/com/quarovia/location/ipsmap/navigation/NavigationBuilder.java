/*
 * Turns a multi-floor route of RoutePoints into a list of NavigationData steps with numeric
 * direction codes. The constructor first deletes near-duplicate points from the caller's list in
 * place. generateNavigation then splits the route into runs of equal floor, classifies each bend
 * from the turn angle of consecutive point triples, and adds a floor-change step where one run
 * meets the next. It passes the final run to buildSteps, which also appends the arrival step, and
 * merges the result into navigationList so that steps at unchanged positions keep their voice
 * progress. All public methods except clear are synchronized on the instance and share the
 * segments and navigationList fields.
 */
package com.quarovia.location.ipsmap.navigation;

import com.quarovia.location.R;
import com.quarovia.location.ipsmap.IpsMapSdk;
import com.quarovia.location.ipsmap.utils.LogUtils;
import com.fenrovia.engine.MapController;
import com.fenrovia.engine.Region;

import java.util.ArrayList;
import java.util.List;

public class NavigationBuilder
{
    private static String TAG;
    /**
     * Half-width in degrees of each turn band: with 22.5 the bands are 67.5-112.5 (code 2),
     * 247.5-292.5 (code 1), 22.5-67.5 (code 4) and 292.5-337.5 (code 3); angles outside them
     * produce no step.
     */
    private static double ANGLE_TOLERANCE; //角度切分
    /**
     * Lets computeDistance fall back to the previous successful result; it is 0.0 until the first
     * success.
     */
    private double lastDistance; //最近一次计算出的两点距离
    private List<NavigationData> navigationList; //当前生效的导航文案点序列
    /**
     * Filled by groupByFloor; each inner list holds consecutive points on one floor, and
     * neighbouring lists differ in floor.
     */
    private List<List<MapController.RoutePoint>> segments; //按楼层分组的路径点序列
    private boolean hasVoice;

    private int currentIndex;
    static {
        TAG = "com.quarovia.location.ipsmap.navigation.NavigationBuilder";
        ANGLE_TOLERANCE = 22.5;
    }

    /**
     * Empties both lists but keeps the list objects, so the builder can be reused; unlike the
     * other public methods it is not synchronized.
     */
    public void clear() {
        if (this.navigationList != null) {
            this.navigationList.clear();
        }
        if (this.segments != null) {
            this.segments.clear();
        }
    }


    /**
     * @param path 分楼层的导航线序列
     */
    public synchronized void groupByFloor(List<MapController.RoutePoint> path) {
        // A null path returns before clearing, so the previous segments stay in place.
        if (path == null) {
            return;
        }

        this.segments.clear();
        List groupTmp = null;
        // -1000 acts as the no-floor-yet value, so the first point opens a group unless its own
        // floor is -1000.
        int lastFloor = -1000;
        boolean needNew = false;

        // Example: floors 1,1,2,2,1 give [[p0,p1],[p2,p3],[p4]]; a floor revisited later starts a
        // new group instead of joining the earlier one.
        for (int i = 0; i < path.size(); ++i) {
            if (lastFloor != path.get(i).floorNumber) {
                needNew = true;
            }

            if (needNew) {
                lastFloor = path.get(i).floorNumber;
                // groupTmp is null only before the first point, so no empty group is pushed there.
                if (groupTmp != null) {
                    this.segments.add(groupTmp);
                }

                groupTmp = new ArrayList<MapController.RoutePoint>();
                needNew = false;
            }

            if (groupTmp != null) {
                groupTmp.add(path.get(i));
            }
        }

        // Closes the last open group; for an empty path groupTmp is still null, so segments ends
        // up holding one null entry, which buildSteps then ignores.
        this.segments.add(groupTmp);
    }
    /**
     * Adds a step at the middle point of every consecutive triple whose turn falls in one of the
     * four angle bands, then appends a code 5 step at the last point. Because the last point is
     * read unconditionally, a non-null path must hold at least one point. The logging loop covers
     * every step in navList, including those added before the call.
     */
    public synchronized void buildSteps(List<MapController.RoutePoint> path, List<NavigationData> navList) {
        if (path == null) {
            return;
        }

        MapController.RoutePoint cur;
        int idx = 0;

        // Stops at size-3 so idx+2 stays in range; paths with fewer than three points skip the
        // loop.
        for(int pathSize = path.size(); idx < pathSize - 2; idx++) {
            cur = path.get(idx);
            MapController.RoutePoint next = path.get(idx + 1);
            MapController.RoutePoint after = path.get(idx + 2);

            double angle = this.computeTurnAngle(cur, next, after);
            NavigationData step;
            // Bands are tested in this order, so a shared edge such as 67.5 goes to code 2, not
            // code 4. Example: bearings 350 then 80 give -270, wrapped to 90, hence code 2.
            if (angle >= 90.0D - ANGLE_TOLERANCE && angle <= ANGLE_TOLERANCE + 90.0D) {
                step = new NavigationData();
                step.setGeoNode(path.get(idx + 1));
                step.setNaviDirection(2);
            } else if (angle >= 270.0D - ANGLE_TOLERANCE && angle <= ANGLE_TOLERANCE + 270.0D) {
                step = new NavigationData();
                step.setGeoNode(path.get(idx + 1));
                step.setNaviDirection(1);
            } else if (angle >= 45.0D - ANGLE_TOLERANCE && angle <= ANGLE_TOLERANCE + 45.0D) {
                step = new NavigationData();
                step.setGeoNode(path.get(idx + 1));
                step.setNaviDirection(4);
            } else {
                // Angles near 0/360 (straight on) or between 112.5 and 247.5 fall through here and
                // produce no step.
                if (!(angle >= 315.0D - ANGLE_TOLERANCE && angle <= ANGLE_TOLERANCE + 315.0D)) {
                    continue;
                }
                step = new NavigationData();
                step.setGeoNode(path.get(idx + 1));
                step.setNaviDirection(3);
            }
            navList.add(step);

        }

        //终点
        NavigationData step = new NavigationData();
        step.setGeoNode(path.get(path.size() - 1));
        step.setNaviDirection(5);
        navList.add(step);

        for(idx = 0; idx < navList.size(); ++idx) {
            NavigationData navi = navList.get(idx);
            LogUtils.info(TAG, navi.getNavigationText() + IpsMapSdk.context.getString(R.string.ipsmap_floor3) + navi.getGeoNode().floorNumber);
        }

    }
    /**
     * 将多楼层路径中的拐点, 楼层转化点转化成导航点
     *
     * @param path 一条完整的多楼层路径线 或 已经被抽稀过的 路径点
     */
    public synchronized void generateNavigation(List<MapController.RoutePoint> path) {

        // Rebuilds segments from path; a null path leaves the previous segments.
        this.groupByFloor(path);
        List<NavigationData> navMesList = new ArrayList<NavigationData>(); //暂时存放变换了楼层的拐点

        int i1;
        int i2;


        NavigationData step;
        // Every segment except the last gets its turns plus a floor-change step; the last segment
        // goes to buildSteps below.
        for(i1 = 0; i1 < this.segments.size() - 1; ++i1) {
            List<MapController.RoutePoint> segment = this.segments.get(i1);

            // Returning here skips mergeVoiceState, so navigationList keeps its old steps.
            if (segment == null) {
                return;
            }

            int segmentSize = segment.size();
            MapController.RoutePoint cur;
            MapController.RoutePoint next;
            MapController.RoutePoint after;
            NavigationData navi;

            // A single-point segment has no bend to scan and no second-to-last point, so it takes
            // the shorter branch below.
            if (segmentSize != 1) {

                // Same band classification as buildSteps.
                for(i2 = 0; i2 < segmentSize - 2; ++i2) {
                    cur = segment.get(i2);
                    next = segment.get(i2 + 1);
                    after = segment.get(i2 + 2);
                    double angle = this.computeTurnAngle(cur, next, after);

                    if (angle >= 90.0D - ANGLE_TOLERANCE && angle <= ANGLE_TOLERANCE + 90.0D) {
                        navi = new NavigationData();
                        navi.setGeoNode(segment.get(i2 + 1));
                        navi.setNaviDirection(2);
                        navMesList.add(navi);
                    } else if (angle >= 270.0D - ANGLE_TOLERANCE && angle <= ANGLE_TOLERANCE + 270.0D) {
                        navi = new NavigationData();
                        navi.setGeoNode(segment.get(i2 + 1));
                        navi.setNaviDirection(1);
                        navMesList.add(navi);
                    } else if (angle >= 45.0D - ANGLE_TOLERANCE && angle <= ANGLE_TOLERANCE + 45.0D) {
                        navi = new NavigationData();
                        navi.setGeoNode(segment.get(i2 + 1));
                        navi.setNaviDirection(4);
                        navMesList.add(navi);
                    } else {
                        if (!(angle >= 315.0D - ANGLE_TOLERANCE && angle <= ANGLE_TOLERANCE + 315.0D)) {
                            continue;
                        }

                        navi = new NavigationData();
                        navi.setGeoNode(segment.get(i2 + 1));
                        navi.setNaviDirection(3);
                        navMesList.add(navi);
                    }

                }

                // The region for the floor-change step is the last point's tag, or else the
                // second-to-last point's; segmentSize is at least 2 in this branch, so
                // segmentSize-2 is valid.
                Region lastNode = segment.get(segment.size() - 1).tag; //便捷取得最后一个节点的实体指针
                navi = new NavigationData();
                MapController.RoutePoint last = segment.get(segmentSize - 1);
                // Neighbouring segments differ in floor, so exactly one of the up (6) and down (7)
                // branches applies; the target floor and change mode come from the next segment's
                // first point.
                MapController.RoutePoint nextStart = this.segments.get(i1 + 1).get(0);
                if (nextStart.floorNumber > last.floorNumber) { //上楼
                    navi.setNaviDirection(6);
                    navi.setToFloor("" + nextStart.floorNumber);
                    navi.setChangeFloorMode(getFloorChangeType(nextStart));
                    Region now;
                    if (lastNode != null) {
                        now = lastNode;
                    } else {
                        now = segment.get(segmentSize - 2).tag;
                    }

                    // With no tag on either point, self and subtype keep their defaults (0 and
                    // null).
                    if (now == null) {
                        LogUtils.warn(TAG, "last has pointer");
                    } else {
                        navi.setSelf(now.id);
                        navi.setSubtype(now.subtype);
                    }
                }

                if (last.floorNumber > nextStart.floorNumber) { //下楼
                    navi.setNaviDirection(7);
                    navi.setToFloor("" + nextStart.floorNumber);
                    navi.setChangeFloorMode(getFloorChangeType(nextStart));
                    Region now;
                    if (lastNode != null) {
                        now = lastNode;
                    } else {
                        now = segment.get(segmentSize - 2).tag;
                    }

                    if (now == null) {
                        LogUtils.warn(TAG, "last has pointer");
                    } else {
                        navi.setSelf(now.id);
                        navi.setSubtype(now.subtype);
                    }
                }

                navi.setGeoNode(last);
                navMesList.add(navi);
            } else {
                // Here the else treats every non-upward case as down (7), and self and subtype are
                // not set.
                MapController.RoutePoint last = segment.get(segmentSize - 1);
                MapController.RoutePoint nextStart = this.segments.get(i1 + 1).get(0);

                if (nextStart.floorNumber > last.floorNumber) { //上楼
                    NavigationData step1 = new NavigationData();
                    step1.setGeoNode(last);
                    step1.setNaviDirection(6);
                    step1.setToFloor("" + nextStart.floorNumber);
                    step1.setChangeFloorMode(getFloorChangeType(nextStart));
                    step = step1;
                } else { //下楼
                    NavigationData step1 = new NavigationData();
                    step1.setGeoNode(last);
                    step1.setNaviDirection(7);
                    step1.setToFloor("" + nextStart.floorNumber);
                    step1.setChangeFloorMode(getFloorChangeType(nextStart));
                    step = step1;
                }

                navMesList.add(step);
            }

        }

        //取最后一条线
        if(this.segments.size()>0) //优化避免越界
            this.buildSteps(this.segments.get(this.segments.size() - 1), navMesList);

        // Walks backward so that each step whose floor differs from the step before it gets
        // preFloor set to that earlier floor. Example: steps on floors 1, 1, 2 give the third step
        // preFloor "1".
        int idx = navMesList.size() - 1;

        while(idx > 0) {
            NavigationData navi = navMesList.get(idx);
            NavigationData naviPre = navMesList.get(idx - 1);
            if (navi.getGeoNode().floorNumber != naviPre.getGeoNode().floorNumber) {
                navi.setPreFloor("" + naviPre.getGeoNode().floorNumber);
            }
            --idx;
        }

        // Replaces navigationList, carrying voice state over from steps at the same position.
        this.mergeVoiceState(navMesList);
    }

    /**
     * Null or empty input keeps the current list. A new step matching an old one in lat, lon, floor
     * takes over its voice list by reference and its index; if several old steps match, the last
     * one wins.
     */
    public synchronized void mergeVoiceState(List<NavigationData> newNavigationList) {
        if (newNavigationList == null || newNavigationList.size() <= 0) {
            return;
        }

        int i;
        int j;
        if (this.navigationList != null && this.navigationList.size() > 0) {
            for(i = 0; i < newNavigationList.size(); ++i) {
                for(j = 0; j < this.navigationList.size(); ++j) {
                    MapController.RoutePoint oldNode = this.navigationList.get(j).getGeoNode();
                    MapController.RoutePoint newNode = newNavigationList.get(i).getGeoNode();
                    // Coordinates are compared with exact double equality, and the inner loop
                    // keeps running after a hit.
                    if (oldNode.lat == newNode.lat && oldNode.lon == newNode.lon && oldNode.floorNumber == newNode.floorNumber) { //完全一样则直接拷贝
                        newNavigationList.get(i).setVoicePoints(this.navigationList.get(j).getVoicePoints());
                        newNavigationList.get(i).setVoicePointIndex(this.navigationList.get(j).getVoicePointIndex());
                    }
                }
            }
        }

        // Cleared and refilled instead of reassigned, so the field keeps the same list object.
        this.navigationList.clear();
        this.navigationList.addAll(newNavigationList);
    }

    /**
     * pathPoints is edited in place by removeRedundantPoints, so the caller's list loses its
     * near-duplicate points.
     */
    public NavigationBuilder(MapController map, List<MapController.RoutePoint> pathPoints) {
        this.navigationList = new ArrayList<NavigationData>();
        this.segments = new ArrayList<List<MapController.RoutePoint>>();
        this.hasVoice = false;
        this.currentIndex = 0;

        // 去除重复点
        this.removeRedundantPoints(map, pathPoints);

        this.generateNavigation(pathPoints);
    }

    private synchronized void removeRedundantPoints(MapController map, List<MapController.RoutePoint> pathPoints) {
        if (pathPoints == null) {
            return;
        }

        int i = 0;

        // The bound size-1 keeps i+1 in range; lists of zero or one point skip the loop.
        while(i < pathPoints.size()-1) {
            MapController.RoutePoint cur = pathPoints.get(i);
            MapController.RoutePoint next = pathPoints.get(i + 1);

            // Drops the next point when it is under 0.5 away on the same floor and its tag is
            // null or has id 0; close points with a nonzero id are kept.
            if (this.computeDistance(map, cur, next) < 0.5D && cur.floorNumber == next.floorNumber && (next.tag==null || next.tag.id == 0)) {
                pathPoints.remove(i + 1);
                //移除后从头重新检查
                i = -1;
            }
            // After a removal i is -1, so this increment restarts the scan at 0. Example: for A,
            // B, C, where B is 0.3 from A on the same floor and untagged, B is removed and A is
            // next compared with C.
            ++i;
        }

    }

    /**
     * Returns the bearing of the next-to-after leg minus the bearing of the cur-to-next leg, plus
     * 360 when the difference is negative. Example: 350 then 80 gives -270, which becomes 90.
     */
    private double computeTurnAngle(MapController.RoutePoint cur, MapController.RoutePoint next, MapController.RoutePoint after) {
        double heading = MapController.bearing(cur.lon, cur.lat, next.lon, next.lat);
        double turn = MapController.bearing(next.lon, next.lat, after.lon, after.lat);
        turn -= heading;
        if (turn < 0.0D) {
            turn += 360.0D;
        }

        return turn;
    }

    /**
     * If map.distance throws, returns the last successful distance; before any success that value
     * is 0.0, which removeRedundantPoints counts as under 0.5.
     */
    private double computeDistance(MapController map, MapController.RoutePoint cur, MapController.RoutePoint next) {
        try {
            this.lastDistance = map.distance(cur.lon, cur.lat, next.lon, next.lat);
            return this.lastDistance;
        } catch (Exception e) {
            return this.lastDistance;
        }
    }

    /**
     * 根据节点类型区分楼梯、电梯、扶梯
     *
     * @param geoNode 下一楼层的起点
     * @return 上下楼换乘的方式
     */
    private int getFloorChangeType(MapController.RoutePoint geoNode) {
        // The default 1 covers a null point, tag or subtype and any unrecognized subtype; the
        // String switch matches case-sensitively.
        int type=1;
        if(null != geoNode && null != geoNode.tag && null != geoNode.tag.subtype)
        {
            switch (geoNode.tag.subtype)
            {
                case "stair":
                    type=1;
                    break;
                case "elevator":
                    type=2;
                    break;
                case "escalator":
                    type=3;
                    break;
                default:
                    break;
            }
        }

        return type;
    }

}
