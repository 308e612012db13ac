/*
 * Draws an indoor floor map and keeps a position marker, an accuracy circle, a goal marker and a
 * route path on top of it, fed by an attached MapController. setSAILSEngine must run before most
 * calls, because showFloor, the refresh loop and the tap handlers read the engine and the static
 * Display.density it sets. showFloor picks a vector or JPG source for a floor id and rebuilds the
 * overlays for it. A nested Handler runs a self-rescheduling loop that moves the marker and, in
 * center-lock mode, pans and rotates the map. The bit flags in mode decide which of these moves
 * happen, and several callbacks clear those flags.
 */
package com.fenrovia.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.fenrovia.engine.core.model.CenterZoom;
import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.annotation.Display;
import com.fenrovia.engine.annotation.GoalMarker;
import com.fenrovia.engine.annotation.JpgOverlay;
import com.fenrovia.engine.annotation.LocatorMarker;
import com.fenrovia.engine.annotation.LocatorOverlay;
import com.fenrovia.engine.annotation.LayerGroup;
import com.fenrovia.engine.annotation.Polyline;
import com.fenrovia.engine.annotation.PolylineOverlay;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class SAILSMapView extends MapView implements Serializable {

    /**
     * Refresh loop that runs on the Looper of the thread that built the view. Each message handles
     * one frame and then queues the next, for as long as forceRefresh is true. The view is held
     * through a WeakReference, so queued messages never keep it alive, and a frame whose view is
     * gone does nothing but reschedule.
     */
    static class RefreshHandler extends Handler {
        private WeakReference<SAILSMapView> viewRef;

        RefreshHandler(SAILSMapView view) {
            this.viewRef = new WeakReference<SAILSMapView>(view);
            // A single-core device gets one frame every 100 ms instead of every 20 ms.
            if (countCpuCores() == 1) {
                this.interval = 100;
            }
        }

        /**
         * Counts the entries named "cpu" followed by digits under /sys/devices/system/cpu. When
         * listFiles returns null, the NullPointerException on files.length is caught and the count
         * becomes 1. An empty listing returns 0, which leaves the interval at 20.
         */
        private int countCpuCores() {
            // Private Class to display only CPU devices in the directory listing
            class CpuFileFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    // Check if filename is "cpu", followed by one or more digits
                    if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            try {
                // Get directory containing CPU info
                File dir = new File("/sys/devices/system/cpu/");
                // Filter to only list the devices we care about
                File[] files = dir.listFiles(new CpuFileFilter());
                return files.length;
            } catch (Exception e) {
                return 1;
            }
        }

        /**
         * Forces the next frame to act at once. A counter above 150 makes it recenter, and
         * firstFrame makes it rotate when rotate mode is on and the position is fixed.
         */
        void requestRefresh() {
            firstFrame = true;
            counter = 1000;
        }

        /**
         * Delay in milliseconds between frames.
         */
        public int interval = 20;
        public boolean forceRefresh = true;
        /**
         * Frames since the map was last recentered. Once it passes 150, the map is recentered even
         * when the drift is under 10 dp, which is about 3 s at the 20 ms interval.
         */
        int counter = 0;
        boolean firstFrame = true;
        /**
         * Accuracy circle radius, smoothed across frames. lastHeading holds the heading the map
         * was last rotated to. stableFrames counts frames with a small but lasting heading
         * deviation.
         */
        private float smoothedRadius = 0;
        private float lastHeading = 0;
        private int stableFrames = 0;

        /**
         * Removes any pending frame first, so at most one frame message is ever queued.
         */
        public void scheduleRefresh(long delayMillis) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }

        public void onIdle() {

        }

        /**
         * Only stops the rescheduling. A frame already queued still runs once.
         */
        public void pause() {
            forceRefresh = false;
        }

        public void resume() {
            forceRefresh = true;
            scheduleRefresh(0);
        }

        @Override
        public void handleMessage(Message msg) {
            SAILSMapView view = viewRef.get();

            if (view != null && view.engine != null && view.engine.isIndoorMapLoaded()) {
                double lng = view.engine.getLongitude();
                double lat = view.engine.getLatitude();

                double routeLng = view.engine.getRouteLongitude();
                double routeLat = view.engine.getRouteLatitude();
                double accu = view.engine.getAccuracy();

                // A frame counts as valid only when position and accuracy are numbers. While the
                // engine is tracking, the position must also lie inside the map. Any other case
                // falls to the branch that hides the marker.
                if (!Double.isNaN(lng) && !Double.isNaN(lat) && !Double.isNaN(accu) && (!view.engine.isTracking() || view.isInsideMap(new GeoPoint(Double.isNaN(lat) ? 0 : lat, Double.isNaN(lng) ? 0 : lng)))) {
                    // The marker is updated only when the engine's floor is the one on screen. On
                    // any other floor, the locator group is taken off the dynamic overlays.
                    if (view.engine.getCurrentFloorId().equals(view.currentFloor)) {
                        if (!view.getDynamicOverlays().contains(view.locatorOverlays)) {
                            view.getDynamicOverlays().add(view.locatorOverlays);
                        }
                        // The marker is placed at the route position (routeLat, routeLng), while the
                        // validity checks above use the raw position and accuracy.
                        GeoPoint location = new GeoPoint(routeLat, routeLng);
                        view.locatorMarker.setLocation(location);

                        if (view.locatorOverlay != null) {
                        	view.locatorOverlay.setLocation(location);
                            double accuracy = view.engine.getAccuracy();
                            // Exponential smoothing toward accuracy × step length, closing 2% of
                            // the gap each frame. From 0, with accuracy 2 and step length 0.7, the
                            // target is 1.4 and the first frame gives 0.028.
                            smoothedRadius = (float)(smoothedRadius * 0.98 + accuracy * 0.02 * view.engine.getStepLength());
                            view.locatorOverlay.setRadius(smoothedRadius);
                        }

                        // The marker icon always turns with the sensor heading. The map rotation
                        // computed below may use the bearing instead.
                        float rotation = (float) view.engine.getSensorHeading();
                        if(view.engine.isPositionFixed()) {
                            view.locatorMarker.setBitmap(view.locatorHeadingBitmap);
                        }
                        else {
                            view.locatorMarker.setBitmap(view.locatorBitmap);
                        }

                        view.locatorMarker.setRotation(rotation);
                        // From here on, rotation drives the map offset and map rotation, not the
                        // marker.
                        if(view.rotateByBearing) {
                            rotation = (float) view.engine.getBearing();
                        }

                        // Only center-lock mode pans the map. Without it, firstFrame is set true,
                        // so the first center-locked frame with a fixed position in rotate mode
                        // rotates at once.
                        if ((view.mode & MODE_CENTER_LOCK) == MODE_CENTER_LOCK) {
                            boolean refresh = true;
                            boolean rotate = false;

                            GeoPoint navLocation = view.offsetForNavigation(location, rotation);
                            Point chosen_pos = view.getProjection().latLongToPoint(navLocation, null);
                            Point current_pos = view.getProjection().latLongToPoint(view.getMapViewPosition().getCenter(), null);
                            // Pixel distance between the wanted and the current center. Dividing
                            // by Display.density below turns it into dp; at density 3, a 30 px
                            // gap is exactly 10 dp and does not yet move the map.
                            double distance = Math.pow(Math.pow(chosen_pos.x - current_pos.x, 2.0) + Math.pow(chosen_pos.y - current_pos.y, 2.0), 0.5);
                            // The counter takes the place of the distance test when the drift
                            // stays small: after about 150 frames the map is re-centered anyway.
                            if ((distance / Display.density) > 10 || counter > 150) {
                                // If distance > 10, means the difference is bigger than 10dp.
                                // If yes, we still move the map.
                                counter = 0;
                                refresh = true;
                            } else {
                                refresh = false;
                            }

                            // Rotate the map if needed only at NAVI mode.
                            if (((view.mode & MODE_ROTATE) == MODE_ROTATE) && view.engine.isPositionFixed()) {
                                // Comparing cosines makes the test wrap-safe, so headings of 359°
                                // and 1° differ by 2°. Below 0.995 means more than about 5.7° off,
                                // so the map rotates now. Between 0.995 and 0.999 means roughly
                                // 2.6° to 5.7°, and those frames are counted.
                                if (Math.cos(Math.toRadians(lastHeading - rotation)) < 0.995 || firstFrame) {
                                    // The heading left the tolerated range (or a refresh was requested):
                                    // move and rotate the map, and remember the new heading.
                                    lastHeading = rotation;
                                    counter = 0;
                                    stableFrames = 0;
                                    refresh = true;
                                    rotate = true;
                                } else if (Math.cos(Math.toRadians(lastHeading - rotation)) < 0.999) {
                                    // Small deviation: count the frames it persists.
                                    stableFrames++;
                                } else {
                                    stableFrames = 0;
                                }

                                // After more than 20 such frames, rotate on the next one.
                                if (stableFrames > 20) {
                                    stableFrames = 0;
                                    firstFrame = true;
                                } else {
                                    // A forced rotation from firstFrame therefore applies to a
                                    // single frame, and it is cleared only while rotate mode is on
                                    // with a fixed position.
                                    firstFrame = false;
                                }
                            }

                            if (refresh) {
                                // The target is the offset point, not the raw location, so in
                                // rotate mode the marker sits below the screen center.
                                view.setAnimationMoveMapTo(view.offsetForNavigation(location, rotation));
                            }

                            if (rotate) {
                                // The map turns by the negative heading, so the heading direction
                                // points up on screen.
                                view.setAnimatingToRotationAngle(-rotation);
                            }


                        } else
                            firstFrame = true;
                    } else {
                        // The engine reports a different floor, so the locator group is dropped
                        // until that floor is shown.
                        if (view.getDynamicOverlays().contains(view.locatorOverlays))
                            view.getDynamicOverlays().remove(view.locatorOverlays);
                    }
                } else {
                    // With no valid fix, the marker icon and the circle are hidden. Setting
                    // counter to 100, which becomes 101 below, leaves 50 frames before a forced
                    // recenter once fixes return.
                    if (view.locatorMarker != null)
                        view.locatorMarker.setBitmap(null);
                    if (view.locatorOverlay != null)
                        view.locatorOverlay.setRadius(0);
                    counter = 100;
                }

                // Auto-floor mode follows the engine to its floor, but only for a non-empty floor
                // id and a numeric position. showDefaultFloor then reloads overlays through
                // showFloor.
                if (!view.engine.getCurrentFloorId().equals(view.currentFloor)
                        && (view.mode & MODE_AUTO_FLOOR) == MODE_AUTO_FLOOR
                        && !view.engine.getCurrentFloorId().equals("") && !Double.isNaN(lng) && !Double.isNaN(lat))
                    view.showDefaultFloor();
                counter++;

                view.invalidate();
            }

            // The loop reschedules even on frames where the view or engine is missing, so it keeps
            // polling until pause is called.
            if (forceRefresh)
                scheduleRefresh(interval);
        }
    }

    interface FeedPathListener {
        void onFeedPath();
    }

    public interface MapClickListener {
        boolean onMapClick(int x, int y);
    }

    public interface RegionClickListener {
        void onRegionClick(List<Region> regions);
    }

    public interface RegionLongClickListener {
        void onRegionLongClick(List<Region> regions);
    }

    public interface NothingClickListener {
        void onNothingClick();
    }

    public interface ModeChangedListener {
        void onModeChanged(int mode);
    }

    public interface MoveListener {
        void onMove(int width, int height);
    }

    /**
     * onFloorChanged receives the floor being left. showFloor calls it before currentFloor
     * changes, and only once some floor has been shown. onFloorLoaded receives the new floor after
     * it loads.
     */
    public interface FloorChangedListener {
        void onFloorChanged(String nextFloor);
        void onFloorLoaded(String newFloor);
    }

    public interface ZoomChangedListener {
        void onZoomChanged(float zoomLevel);
    }

    /**
     * VOID makes showFloor refuse the floor and return false.
     */
    public enum FloorSource {
        Vector, JPG, VOID
    }


    /**
     * Bit flags combined in mode. MODE_NONE keeps the default value 0. MODE_MANUAL shields
     * center-lock and rotate from being cleared by resizes and drags.
     */
    public static int MODE_NONE;
    public static int MODE_CENTER_LOCK = 1;
    public static int MODE_ROTATE = 2;
    public static int MODE_AUTO_FLOOR = 4;
    public static int MODE_MANUAL = 8;

    final Context context;
    private RoutingManager routingManager = null;    
    public RoutingManager getRoutingManager() {
        return routingManager;
    }    
    private MarkerManager markerManager = new MarkerManager(this);
    public MarkerManager getMarkerManager() {
        return markerManager;
    }
    private PinMarkerManager pinMarkerManager = new PinMarkerManager(this);
    public PinMarkerManager getPinMarkerManager() {
        return pinMarkerManager;
    }
    private LocatorMarker locatorMarker;
    private LocatorOverlay locatorOverlay;
    private Bitmap locatorBitmap;
    private Bitmap locatorHeadingBitmap;

    private Paint locatorPaint;
    /**
     * Attached by setSAILSEngine and null until then. showFloor and the tap handlers return early
     * while it is null.
     */
    MapController engine;
    private LayerGroup locatorOverlays;
    private LayerGroup goalOverlays;
    private LayerGroup pathOverlays;
    private List<MapController.RoutePoint> routePoints;
    private Paint pathPaint;

    private PolylineOverlay pathOverlay;
    private GoalMarker goalMarker;
    private boolean rotateByBearing = false;

    JpgOverlay jpgOverlay;

    private int mode;
    /**
     * When the shown floor equals this name, drawBaseMap is false.
     */
    private String baseMapFloorName = "1";
    /**
     * Fraction of the view height, in dp, by which offsetForNavigation moves the center in rotate
     * mode.
     */
    private double navigationYOffsetRatio = 0.28;
    MoveListener moveListener = null;
    ModeChangedListener modeListener = null;
    ZoomChangedListener zoomListener = null;
    RegionClickListener regionClickListener = null;
    RegionLongClickListener regionLongClickListener = null;
    NothingClickListener nothingClickListener = null;
    FloorChangedListener floorChangedListener = null;
    MapClickListener mapClickListener = null;

    /**
     * The empty string means no floor has been shown yet. getCurrentBrowseFloorName returns null
     * in that case.
     */
    private String currentFloor = "";
    private int sizeLimit = Integer.MAX_VALUE;
    private boolean forceJpg = false;
    FeedPathListener feedPathListener = null;

    /**
     * Created during field initialization, so its Looper is that of the thread building the view.
     */
    private RefreshHandler refreshHandler = new RefreshHandler(this);

    /**
     * Recorded by onPauseEngine, then read by onResumeEngine and saveState.
     */
    private boolean engineStarted = false;

    private boolean routingWasActive = false;

    public SAILSMapView(Context context) {
        this(context, null);
    }

    /**
     * Builds the overlay groups and the empty marker state. Icons stay null until setLocatorIcons
     * runs, and the refresh loop is not started here.
     */
    public SAILSMapView(final Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        locatorMarker = new LocatorMarker(new GeoPoint(0, 0), null);
        locatorBitmap = null;
        locatorHeadingBitmap = null;
        locatorOverlays = new LayerGroup();
        goalOverlays = new LayerGroup();
        pathOverlays = new LayerGroup();
        routePoints = new ArrayList<MapController.RoutePoint>();
        pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        jpgOverlay = new JpgOverlay(null);

        // The path lives in the static overlays. Locator and goal markers go in the dynamic
        // overlays, which the refresh loop edits every frame.
        getOverlays().add(pathOverlays);
        getDynamicOverlays().add(locatorOverlays);
        getDynamicOverlays().add(goalOverlays);
        this.setJPGOverlay(jpgOverlay);
        jpgOverlay.mapView = this;
        
        locatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        locatorPaint.setStyle(Paint.Style.FILL);
        locatorPaint.setColor(Color.rgb(0x35, 0xB3, 0xE5));
        locatorPaint.setAlpha(40);
        locatorPaint.setStrokeWidth(5);
        locatorPaint.setStrokeJoin(Paint.Join.ROUND);

        // The comparison is between identical literals, so rotateByBearing starts out true unless
        // setRotateByBearing changes it.
        if("ipsmap".equals("ipsmap")) {
            rotateByBearing = true;
        }
        else {
            rotateByBearing = false;
        }

        // Lets the base MapView request a forced frame through requestRefresh.
        refreshCallback = new MapView.RefreshCallback() {
			@Override
			public void onRefresh() {
				SAILSMapView.this.triggerRefresh();
			}
		};
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the requested size.
     * For a 3072×4096 image with request 384×512, the halves are 1536×2048. Sample 2 passes, then
     * 4 passes (768>384 and 1024>512), then 8 fails since 512 is not above 512, giving 4 and a
     * 768×1024 decode.
     */
    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int sampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / sampleSize > reqHeight && halfWidth / sampleSize > reqWidth)
                sampleSize *= 2;
        }
        return sampleSize;
    }

    private Bitmap decodeRawResource(Context context, int resourceId) {
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        return BitmapFactory.decodeStream(inputStream, null, createDecodeOptions(1));
    }

    private Bitmap scaleBitmapDp(Bitmap sourceBitmap, int targetSizeDp) {
        float density = getResources() != null ? getResources().getDisplayMetrics().density : 1f;
        // Adding 0.5 rounds to the nearest pixel: 25 dp at density 1.5 gives 37.5 + 0.5, so 38 px.
        // The output is always square.
        int targetSizePx = (int) (targetSizeDp * density + 0.5f);
        return Bitmap.createScaledBitmap(sourceBitmap, targetSizePx, targetSizePx, true);
    }

    /**
     * Two passes: the first reads only the dimensions into the options, and the second decodes
     * with the sample size computed from them.
     */
    static Bitmap decodeSampledBitmap(File file, int minWidth, int minHeight) {
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), decodeOptions);
        decodeOptions.inSampleSize = calculateInSampleSize(decodeOptions, minWidth, minHeight);
        decodeOptions.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), decodeOptions);
    }

    private BitmapFactory.Options createDecodeOptions(int sampleSize) {
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize;
        return decodeOptions;
    }

    /**
     * The returned point becomes the map center, so the location appears offset from the center
     * along the rotated vertical. For a 1920 px tall view, density 3 and ratio 0.28, the shift is
     * 179.2. At rotation 0 it all goes to y, moving the center upward so the location shows below
     * it. The compound assignments to the int Point fields truncate the fraction.
     */
    private GeoPoint offsetForNavigation(GeoPoint location, double rotation) {
        // In center-lock rotate mode, shift the location along the rotated screen axis.
        if ((mode & MODE_CENTER_LOCK) == MODE_CENTER_LOCK
                && (mode & MODE_ROTATE) == MODE_ROTATE) {
            // get the pixel coordinate of the location in map view
            Point offsetPoint = getProjection().latLongToPoint(location, null);
            // offset = height / density * ratio, split by the rotation angle
            offsetPoint.y += -getHeight() / Display.density * navigationYOffsetRatio
                    * Math.cos(Math.toRadians(-rotation));
            offsetPoint.x += -getHeight() / Display.density * navigationYOffsetRatio
                    * Math.sin(Math.toRadians(-rotation));
            return getProjection().pixelToLatLong(offsetPoint.x, offsetPoint.y);
        }
        return location;
    }

    /**
     * A resource id of 0 keeps the current bitmap. The paint reaches a LocatorOverlay only when
     * setLocatorMarkerVisible builds a new one, which happens only if the marker is not already in
     * the locator group.
     */
    public void setLocatorIcons(int locatorBitmapId, int headingIconId, Paint circlePaint, int sizeDp) {
        if (locatorBitmapId != 0)
            locatorBitmap = scaleBitmapDp(decodeRawResource(context, locatorBitmapId), sizeDp);
        if (headingIconId != 0)
            locatorHeadingBitmap = scaleBitmapDp(decodeRawResource(context, headingIconId), sizeDp);
        if (circlePaint != null)
            locatorPaint = circlePaint;
        setLocatorMarkerVisible(true);
    }

    /**
     * The first call creates the goal marker and adds it to the goal group. Later calls only
     * replace its bitmap and position.
     */
    void setGoalMarker(int drawableId, MapController.RoutePoint point) {
        Drawable drawable = context.getResources().getDrawable(drawableId);
        if (goalMarker == null) {
            goalMarker = new GoalMarker(new GeoPoint(point.lat, point.lon), GoalMarker.drawableToBitmap(drawable));
            goalOverlays.getOverlays().add(goalMarker);
        } else {
            goalMarker.setBitmap(GoalMarker.drawableToBitmap(drawable));
            goalMarker.setLocation(new GeoPoint(point.lat, point.lon));
        }
    }

    /**
     * Also links the controller back to this view when it has none. The RoutingManager is created
     * on the first call and then kept.
     */
    public void setSAILSEngine(MapController mapController) {  	
        this.engine = mapController;
        if (engine.mapView == null) {
            engine.mapView = this;
        }
        if(routingManager == null) {
            routingManager = new RoutingManager(this);
        }
        // Display.density is static and is read by the refresh loop and offsetForNavigation. It
        // is only set here, so those depend on an engine having been attached.
        Display.density = getResources().getDisplayMetrics().density;
    }

    /**
     * Only false has an effect: it clears the engine's routing listener. true changes nothing.
     */
    void setAutoRefreshLocation(boolean autoRefresh) {
        if (!autoRefresh) {
            engine.setRoutingListener(null);
        }
    }

    void startRefresh() {
        refreshHandler.resume();
    }

    void stopRefresh() {
        refreshHandler.pause();

    }

    void triggerRefresh() {
        refreshHandler.requestRefresh();
    }

    /**
     * currentFloor is set and overlays are rebuilt before the source file is checked. So a missing
     * floor file or render.xml returns false after the switch, with no floor map loaded.
     */
    public boolean showFloor(final String floorId) {
        if (engine == null)
            return false;
        FloorSource floorType;
		loadRenderXml();
		if (forceJpg) {
            floorType = FloorSource.JPG;
        } else {
            floorType = engine.getFloorType(floorId);
        }

        if (floorType == FloorSource.VOID)
            return false;

        // Switching floors clears the map, while re-showing the same floor keeps what is drawn.
        if (!currentFloor.equals(floorId))
            clearMap();

        if (floorChangedListener != null && !currentFloor.equals("")) {
            floorChangedListener.onFloorChanged(currentFloor);
        }

        currentFloor = floorId;
        // drawBaseMap is false only on the floor named by baseMapFloorName.
        drawBaseMap = !(this.currentFloor.equals(baseMapFloorName));
        markerManager.reload();
        pinMarkerManager.reload();

        // Viewing a floor other than the engine's drops center lock, so the refresh loop will not
        // pull the map away.
        if (engine.getCurrentFloorId().equals(currentFloor)) {
            if (!getDynamicOverlays().contains(locatorOverlays)) {
                getDynamicOverlays().add(locatorOverlays);
            }
        } else {
            setCenterLock(false);
        }
        refreshOverlays();

        // Any JPG overlay is detached before loading. The vector branch keeps it detached, and the
        // JPG branch attaches it again.
        this.setJPGOverlay(null);
        redraw();

        if (floorType == FloorSource.Vector) {
        	File file = engine.getFloorFile(floorId);
            if(file == null)
                return false;
            // A vector floor needs a render.xml next to its floor file, or nothing is loaded.
            File renderFile = new File(file.getParentFile(), "render.xml");
            if (!renderFile.exists())
                return false;

            loadFloorMap(file, renderFile);

            setJPGOverlay(null);
            if (floorChangedListener != null) {
                floorChangedListener.onFloorLoaded(currentFloor);
            }
            return true;
        } else if (floorType == FloorSource.JPG) {
            // forceJpg lasts for one load: the JPG branch clears it, so the next showFloor again
            // asks the engine for the floor type.
            forceJpg = false;
            File file = engine.getFloorMapFile(floorId);
            if(file == null)
                return false;

            // The previous floor's bitmap is recycled before being replaced, so its memory is
            // released.
            if (jpgOverlay.hasBitmap())
                jpgOverlay.recycle();

            // Floor images are downsampled for a 384×512 request, as traced in
            // calculateInSampleSize.
            Bitmap bitmap = decodeSampledBitmap(file, 384, 512);
            jpgOverlay.setBitmap(bitmap);
            setJPGOverlay(jpgOverlay);

            getRidOfMapBoundary();
            // JPG floors get a fixed zoom range of 14 to 22. They open at zoom 15 around the image
            // center with rotation reset to 0.
            getMapZoomControls().setZoomLevelMin(14.f);
            getMapZoomControls().setZoomLevelMax(22.f);

            refreshOverlays();
            resetViewport();
            getMapViewPosition().setCenterZoom(new CenterZoom(jpgOverlay.getCenter(), 15.0F));
            this.setRotationAngle(0);
            
            if (floorChangedListener != null) {
                floorChangedListener.onFloorLoaded(currentFloor);
            }
            return true;
        }
        
        return false;
    }

    // Loads the base map ("-20") with its render.xml once.
    private void loadRenderXml() {
        if (baseMapLoaded)
            return;

        File baseMapFile = engine.getFloorFile("-20");

        if (baseMapFile == null)
            return;

        File renderFile = new File(baseMapFile.getParentFile(), "render.xml");
        if (!renderFile.exists())
            return;

        loadBaseMap(baseMapFile, renderFile);
    }


    /**
     * The index checks keep the path from being added twice or removed when absent.
     */
    void setPathVisible(boolean visible) {
        if (!visible) {
            if (pathOverlays.getOverlays().indexOf(pathOverlay) >= 0)
                pathOverlays.getOverlays().remove(pathOverlay);
        } else {
            if (pathOverlays.getOverlays().indexOf(pathOverlay) < 0)
                pathOverlays.getOverlays().add(pathOverlay);
        }
    }

    void setGoalMarkerVisible(boolean visible) {
        if (!visible) {
            if (goalOverlays.getOverlays().indexOf(goalMarker) >= 0)
                goalOverlays.getOverlays().remove(goalMarker);
        } else {
            if (goalMarker != null && goalOverlays.getOverlays().indexOf(goalMarker) < 0)
                goalOverlays.getOverlays().add(goalMarker);
        }
    }

    /**
     * Hiding stops the refresh loop. Showing always restarts it, and when the marker is missing
     * from the group it also builds a fresh accuracy circle at radius 0 with no marker icon. The
     * next valid frame sets both.
     */
    public void setLocatorMarkerVisible(boolean visible) {
        if (!visible) {
            refreshHandler.pause();
            if (locatorOverlays.getOverlays().indexOf(locatorMarker) >= 0) {
                locatorOverlays.getOverlays().remove(locatorMarker);
                locatorOverlays.getOverlays().remove(locatorOverlay);
            }
        } else {
            if (locatorMarker != null) {
                if (!getDynamicOverlays().contains(locatorOverlays)) {
                    getDynamicOverlays().add(locatorOverlays);
                }

                // Circle first, then marker, so the marker is drawn on top.
                if (locatorOverlays.getOverlays().indexOf(locatorMarker) < 0) {
                    locatorMarker.setBitmap(null);
                    locatorOverlay = new LocatorOverlay(new GeoPoint(0, 0), 0, locatorPaint, null);
                    locatorOverlay.setRadius(0);
                    locatorOverlays.getOverlays().add(locatorOverlay);
                    locatorOverlays.getOverlays().add(locatorMarker);
                }
            }
            refreshHandler.resume();
        }
    }

    @Override
    public void restoreState(Bundle localBundle) {
        // The floor is shown before the base class restores its state. A saved started flag
        // restarts the engine and shows the locator 100 ms later, on the Looper of the calling
        // thread. The mode is restored last and defaults to 0.
        showFloor(localBundle.getString("sailsmap_floor"));
        super.restoreState(localBundle);
        
        if(localBundle.getBoolean("sailsmap_sailsengine_started", false) && engine != null) {
        	engine.start();
          Runnable runnable = new Runnable(){
            @Override
            public void run() {
            	setLocatorMarkerVisible(true);
            }
          };
          Handler handler = new Handler();
          handler.postDelayed(runnable, 100);        	
        }
        mode = localBundle.getInt("sailsmap_mode", MODE_NONE);
    }

    @Override
    public void saveState(Bundle localBundle) {
        super.saveState(localBundle);
        localBundle.putString("sailsmap_floor", currentFloor);
        localBundle.putInt("sailsmap_mode", mode);

        // engineStarted holds whatever onPauseEngine last recorded, and it is written only while
        // an engine is attached.
        if (engine != null)
            localBundle.putBoolean("sailsmap_sailsengine_started", engineStarted);
    }

    public void setMapFlag(boolean mapFlag) {
        this.mapFlag = mapFlag;
    }

    public void setViewFlag(boolean viewFlag) {
        this.viewFlag = viewFlag;
    }

    @Override
    public MapViewPosition getMapViewPosition() {
        return super.getMapViewPosition();
    }

    @Override
    public float getRotationAngle() {
        return super.getRotationAngle();
    }

    @Override
    public void setAnimatingToRotationAngle(float angle) {
        super.setAnimatingToRotationAngle(angle);
    }

    @Override
    public void setAnimationMoveMapTo(GeoPoint mapCenter) {
        super.setAnimationMoveMapTo(mapCenter);
    }

    @Override
    public void setAnimationToZoom(float zoom) {
        super.setAnimationToZoom(zoom);
    }

    public void setOnModeChangedListener(ModeChangedListener listener) {
        this.modeListener = listener;
    }

    public void setOnMoveListener(MoveListener listener) {
        this.moveListener = listener;
    }

    public void setOnZoomChangedListener(ZoomChangedListener listener) {
        this.zoomListener = listener;
    }

    public void setOnRegionClickListener(RegionClickListener listener) {
        this.regionClickListener = listener;
    }

    public void setOnRegionLongClickListener(RegionLongClickListener listener) {
        this.regionLongClickListener = listener;
    }

    public void setOnClickNothingListener(NothingClickListener listener) {
        this.nothingClickListener = listener;
    }

    public void setOnFloorChangedListener(FloorChangedListener listener) {
        this.floorChangedListener = listener;
    }

    public void setOnMapClickListener(SAILSMapView.MapClickListener listener) {
        mapClickListener = listener;
    }

    /**
     * Only a real change acts. Center lock without rotate animates the map back to angle 0.
     * requestRefresh makes the next frame recenter at once.
     */
    public void setMode(int newMode) {
        if (mode != newMode) {
            mode = newMode;

            if ((MODE_CENTER_LOCK & newMode) == MODE_CENTER_LOCK && (MODE_ROTATE & newMode) != MODE_ROTATE) {
                setAnimatingToRotationAngle(0);
            }

            refreshHandler.requestRefresh();
            if (modeListener != null)
                modeListener.onModeChanged(newMode);
        }
    }

    /**
     * Unlike setMode, this does not force a frame, and it notifies the listener even when the flag
     * did not change.
     */
    public void setCenterLock(boolean lock) {
        if (lock)
            mode |= MODE_CENTER_LOCK;
        else
            mode &= (~MODE_CENTER_LOCK);
        if (this.modeListener == null)
            return;
        modeListener.onModeChanged(mode);
    }

    public void setNavigationModeYOffsetHeightRatio(double ratio) {
        navigationYOffsetRatio = ratio;
    }

    public void setBaseMapFloorName(@NonNull String baseFloor) {
        this.baseMapFloorName = baseFloor;
    }
    
    public int getMode() {
        return mode;
    }

    /**
     * Returns true without reloading when the engine's floor is already shown. It needs an engine.
     */
    public boolean showDefaultFloor() {
        if(currentFloor.equals(engine.getCurrentFloorId()))
            return true;
        return showFloor(engine.getCurrentFloorId());
    }
    
    public boolean isCenterLocked() {
        return (mode & MODE_CENTER_LOCK) != 0;
    }
    
    public String getCurrentBrowseFloorName() {
        if(!currentFloor.equals(""))
            return currentFloor;
        
        return null;
    }

    public boolean isOnCurrentFloor() {
        if(engine == null)
            return false;
        
        if(engine.getCurrentFloorId().equals(currentFloor))
            return true;
        return false;
    }

    public void refreshMarkers() {
        refreshOverlays();
    }

    public void setZoomLevelMin(byte min) {
        getMapZoomControls().setZoomLevelMin((float) min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * With no engine or no numeric position, null is passed as the target.
     */
    public void centerOnEngineLocation() {
        GeoPoint point = null;
        if (engine != null && (!Double.isNaN(engine.getLatitude()) && !Double.isNaN(engine.getLongitude())))
            point = new GeoPoint(engine.getLatitude(), engine.getLongitude());
        setAnimationMoveMapTo(point);

    }

    /**
     * Pairs with onPauseEngine. The engine restarts only if its indoor map was loaded at pause
     * time. Routing resumes, with argument 2000, only if it was active then.
     */
    public void onResumeEngine() {
        if (engine != null && engineStarted) {
            engine.start();
            this.setLocatorMarkerVisible(true);
        }
        
        if(routingWasActive) {
            routingManager.active = true;
            routingManager.start(2000);
        }
    }

    /**
     * Records the engine state before stopping the engine, and deactivates routing while
     * remembering whether it was running.
     */
    public void onPauseEngine() {
        if (engine != null) {
            engineStarted = engine.isIndoorMapLoaded();
            engine.stop();
        }
        routingWasActive = false;
        if(routingManager != null && routingManager.active) {
            routingWasActive = true;
            routingManager.active = false;
        }
    }

    @Override
    protected void onMapSizeChanged(int width, int height) {
        super.onMapSizeChanged(width, height);

        // Unless MODE_MANUAL is set, a size change drops both center lock and rotate, and the
        // listener hears about it.
        if ((mode & MODE_MANUAL) != MODE_MANUAL) {
            mode &= (~MODE_CENTER_LOCK);
            mode &= (~MODE_ROTATE);
            if (modeListener != null)
                modeListener.onModeChanged(mode);
        }
        if (moveListener != null)
            moveListener.onMove(width, height);
    }

    @Override
    protected boolean onMapTap(int x, int y) {
        // A map click listener takes precedence, and its result is returned. Pin markers are only
        // checked when it is absent, and then the method returns false.
        if(mapClickListener != null)
            return mapClickListener.onMapClick(x, y);

        if(getPinMarkerManager().clickListener != null) {
            MarkerManager.PinMarker pinMarker = getPinMarkerManager().findPinMarker(x, y);
            if (pinMarker != null)
                getPinMarkerManager().clickListener.onPinMarkerClick(pinMarker);
        }
        return false;
    }

    @Override
    public void redraw() {
        super.redraw();
    }

    @Override
    protected void onRegionTap(int x, int y) {
        if(engine == null)
            return;

        pinMarkerManager.onTap(x, y, engine);
        // The pin marker manager always gets the tap first. Region lookup runs only if a region or
        // nothing listener is set, and with no zone list it returns without calling either.
        if(regionClickListener != null || nothingClickListener != null) {
            List<Region> floorRegions = engine.getFloorZones(currentFloor);
            List<Region> list = new ArrayList<Region>();
            if(floorRegions == null)
                return;
            // The tap is converted to map coordinates. Regions of type boundary, freedom, plaza,
            // lock or parking are skipped, while regions with no type are kept.
            GeoPoint point = getProjection().pixelToLatLong(x, y);
            for (Region region : floorRegions)
                if (region.contains(point.longitude, point.latitude) && (region.type == null ||
                        !(region.type.equals("boundary") || region.type.equals("freedom") ||
                                region.type.equals("plaza") || region.type.equals("lock") ||
                                region.type.equals("parking"))) )
                    list.add(region);

            // Hits are sorted with RegionComparator before being handed over. With none, the
            // nothing listener fires.
            if (list.size() > 0) {
                Collections.sort(list, new Region.RegionComparator());
                if (regionClickListener != null)
                    regionClickListener.onRegionClick(list);
            } else if (nothingClickListener != null)
                nothingClickListener.onNothingClick();
        }
    }

    @Override
    protected void onRegionLongPress(int x, int y) {
        super.onRegionLongPress(x, y);
        // Long press applies no type filter and has no callback for empty space.
        if(engine != null && regionLongClickListener != null) {
            List<Region> floorRegions = engine.getFloorZones(currentFloor);
            List<Region> list = new ArrayList<Region>();
            if (floorRegions == null)
                return;
            GeoPoint point = getProjection().pixelToLatLong(x, y);
            for (Region region : floorRegions)
                if (region.contains(point.longitude, point.latitude))
                    list.add(region);
            if (list.size() > 0) {
                Collections.sort(list, new Region.RegionComparator());
                regionLongClickListener.onRegionLongClick(list);
            }
        }
    }

    @Override
    public void onZoomLevelChanged(float zoom) {
        super.onZoomLevelChanged(zoom);

        if (zoomListener != null)
            zoomListener.onZoomChanged(zoom);

        // While navigating in center-lock rotate mode, a zoom recenters on the route position. The
        // offset is in pixels, so it must be recomputed for the new scale. This path always uses
        // the bearing, whatever rotateByBearing says.
        if ((mode & MODE_CENTER_LOCK) == MODE_CENTER_LOCK
                && (mode & MODE_ROTATE) == MODE_ROTATE && engine != null && engine.isNavigating()) {
            final double lng = engine.getRouteLongitude();
            final double lat = engine.getRouteLatitude();
            if (!Double.isNaN(lat) && !Double.isNaN(lng) && isInsideMap(new GeoPoint(lat, lng))) {
                double az = engine.getBearing();
                setAnimationMoveMapTo(offsetForNavigation(new GeoPoint(lat, lng), az));
            	setAnimatingToRotationAngle((float)-az);
            }
        }
    }

    /**
     * Replaces every path overlay with a single empty polyline drawn in a stroked red paint, so
     * later route points have one overlay to fill.
     */
    void setFeedPathListCallBack(FeedPathListener listener) {
        feedPathListener = listener;
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setColor(0xFFFF0000);
        pathPaint.setAlpha(100);
        pathPaint.setStrokeWidth(5);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathOverlay = new PolylineOverlay(new Polyline(null), pathPaint);
        pathOverlays.getOverlays().clear();
        pathOverlays.getOverlays().add(pathOverlay);
    }
    
    @Override
    public void onRouteSet(List<GeoPoint> route) {
    	super.onRouteSet(route);
    }
    
    @Override
    public void onRouteSetWithIndex(List<GeoPoint> route, int start_point) {
    	super.onRouteSetWithIndex(route, start_point);
    }
    
    public void setRotateByBearing(boolean rotateByBearing) {
        this.rotateByBearing = rotateByBearing;
    }
    
    
    /**
     * Makes the next showFloor load the JPG source, as described at the forceJpg reset there.
     */
    void useJpgFloor() {
        this.forceJpg = true;
    }

    @Override
    public void onStartRefresh() {
        super.onStartRefresh();

        // A frame is forced 300 ms after refresh starts, on the Looper of the calling thread.
        // onStopRefresh does the same.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshHandler.requestRefresh();
            }
        }, 300);
    }

    @Override
    public void onStopRefresh() {
        super.onStopRefresh();
        
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshHandler.requestRefresh();
            }
        }, 300);
    }

    @Override
    public void setRotationAngle(float angle) {
    	super.setRotationAngle(angle);
    }


    @Override
    public void onCleanup() {
        super.onCleanup();
    }

    @Override
	protected void onMoveStarted() {
		// A drag in non-manual mode ends rotation but keeps center lock, so the map can still pan
		// to the position without turning.
		if ((mode & MODE_MANUAL) != MODE_MANUAL) {
			mode &= (~MODE_ROTATE);
			if (modeListener != null)
				modeListener.onModeChanged(mode);
		}
	}
    
    
}
