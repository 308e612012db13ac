/*
 * Holds one navigation step: the route point it sits on, a numeric direction code, floor-change
 * data (target floor, previous floor and change mode), a region id and subtype, and a voice
 * schedule. The constructor calls initVoicePoints, so each instance gets its own twelve VoicePoint
 * entries, and voicePointIndex tracks progress through them. NavigationBuilder.mergeVoiceState may
 * replace that list with an older step's list. The public static ints are plain non-final fields,
 * assigned partly in the static block and partly inline.
 */
package com.quarovia.location.ipsmap.navigation;

import com.fenrovia.engine.MapController;

import java.util.ArrayList;
import java.util.List;

public class NavigationData
{
    /**
     * These are public and non-final, so any code can reassign them; their values are set in the
     * static block below.
     */
    public static int DIRECTION_LEFT;
    public static int DIRECTION_LEFT_UNUSED;
    public static int DIRECTION_RIGHT;
    public static int DIRECTION_BACK;
    public static int STATUS_NORMAL;
    private MapController.RoutePoint geoNode; //转向地理位置
    private String navigationText; //导航提示文字
    private String navigationVoiceText;
    private boolean isForcePlay; //是否强制播放
    /**
     * NavigationBuilder stores 1 to 7 here: 1 to 4 for turns, 5 for the last point, and 6 and 7
     * for floor changes.
     */
    private int naviDirection; //转向方向
    /**
     * NavigationBuilder sets this to 1, 2 or 3 from the subtype of the next floor's first point
     * (stair, elevator, escalator), with 1 as the default.
     */
    private int changeFloorMode;
    /**
     * Both floor fields hold strings built from int floor numbers.
     */
    private String preFloor;
    private String toFloor;

    /**
     * Region id taken from the tag of the last or second-to-last point before a floor change; 0
     * when neither point has a tag.
     */
    private int self;
    private String subtype;

    /**
     * initVoicePoints leaves this unchanged; mergeVoiceState copies it from a matching older step.
     */
    private int voicePointIndex; //当前语音播放的状态索引
    private List<VoicePoint> voicePoints;

    /**
     * A non-static inner class, so each VoicePoint keeps a reference to the NavigationData that
     * created it.
     */
    public class VoicePoint
    {
        private double milestone; //语音播放的里程碑位置
        private double floorOffset; //语音播放跨楼层偏移
        private double ceilOffset; //语音播放楼层偏移
        private int playStatus;

        public VoicePoint(double milestone, double floorOffset, double ceilOffset) {
            this.milestone = milestone;
            this.floorOffset = floorOffset;
            this.ceilOffset = ceilOffset;
            // Starts at 0, the normal play state.
            this.playStatus = NavigationData.STATUS_NORMAL;
        }

        @Override
        public String toString() {
            return "VoicePoint{" +
                    "milestone=" + milestone +
                    ", floorOffset=" + floorOffset +
                    ", ceilOffset=" + ceilOffset +
                    ", playStatus=" + playStatus +
                    '}';
        }
    }

    static {
        // Unlike the TYPE_ codes below, these are assigned here rather than inline.
        DIRECTION_LEFT_UNUSED = 0;
        DIRECTION_LEFT = 1;
        DIRECTION_RIGHT = 2;
        DIRECTION_BACK = 3;
        //正常播放状态
        STATUS_NORMAL = 0;
    }

    public MapController.RoutePoint getGeoNode() {
        return geoNode;
    }

    public void setSelf(int self) {
        this.self = self;
    }

    public void setGeoNode(MapController.RoutePoint geoNode) {
        this.geoNode = geoNode;
    }

    public static int TYPE_LEFT=1; //左转向
    public static int TYPE_RIGHT=2; //右转向
    public static int TYPE_SHARP_LEFT=3; //左急转向
    public static int TYPE_SHARP_RIGHT=4; //右急转向
    public static int TYPE_STRAIGHT=5; //直行
    public static int TYPE_ARRIVE=6; //到达
    public static int TYPE_FLOOR_UP=7; //楼层上行
    public static int TYPE_FLOOR_DOWN=8; //楼层下行

    public void setPreFloor(String preFloor) {
        this.preFloor = preFloor;
    }

    /**
     * Stores the given list itself, so after mergeVoiceState an old step and a new step share one
     * list.
     */
    public void setVoicePoints(List<VoicePoint> voicePoints) {
        this.voicePoints = voicePoints;
    }

    public String getNavigationText() {
        return navigationText;
    }

    public static int TYPE_ELEVATOR=9; //电梯
    public static int TYPE_STAIR=10; //楼梯
    public static int TYPE_ESCALATOR=11; //自动扶梯

    public void setNaviDirection(int naviDirection) {
        this.naviDirection = naviDirection;
    }

    public void setToFloor(String toFloor) {
        this.toFloor = toFloor;
    }

    /**
     * Every new step starts with its own fresh voice list.
     */
    public NavigationData() {
        this.initVoicePoints();
    }

    public int getVoicePointIndex() {
        return voicePointIndex;
    }

    public void setChangeFloorMode(int changeFloorMode) {
        this.changeFloorMode = changeFloorMode;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public List<VoicePoint> getVoicePoints() {
        return voicePoints;
    }

    public void setVoicePointIndex(int voicePointIndex) {
        this.voicePointIndex = voicePointIndex;
    }

    /**
     * Each call builds a new twelve-entry list in this fixed order, dropping any list shared
     * through setVoicePoints.
     */
    public void initVoicePoints() {
        voicePoints = new ArrayList();
        voicePoints.add(new VoicePoint(3, 0.0, 1.0));
        voicePoints.add(new VoicePoint(5, 0.0, 1.0));
        voicePoints.add(new VoicePoint(5, 0.0, 1.0));
        voicePoints.add(new VoicePoint(5, 0.0, 0.0));
        voicePoints.add(new VoicePoint(10, 0.0, 10000.0));
        voicePoints.add(new VoicePoint(20, 5.0, 1.0));
        voicePoints.add(new VoicePoint(40, 5.0, 1.0));
        voicePoints.add(new VoicePoint(60, 5.0, 1.0));
        voicePoints.add(new VoicePoint(80, 5.0, 1.0));
        voicePoints.add(new VoicePoint(100, 0.0, 1000.0));
        voicePoints.add(new VoicePoint(3, 0.0, 12.0));
        voicePoints.add(new VoicePoint(0, 0.0, 10000.0));
    }

    @Override
    public String toString() {
        return "NavigationData{" +
                "geoNode=" + geoNode +
                ", navigationText='" + navigationText + '\'' +
                ", navigationVoiceText='" + navigationVoiceText + '\'' +
                ", naviDirection=" + naviDirection +
                ", changeFloorMode=" + changeFloorMode +
                ", preFloor='" + preFloor + '\'' +
                ", toFloor='" + toFloor + '\'' +
                ", self=" + self +
                ", subtype='" + subtype + '\'' +
                ", isForcePlay=" + isForcePlay +
                ", voicePointIndex=" + voicePointIndex +
                ", voicePoints=" + voicePoints +
                '}';
    }
}
