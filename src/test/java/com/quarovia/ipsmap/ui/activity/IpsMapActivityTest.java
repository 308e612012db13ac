/*
 * Drives IpsMapActivity end to end under Robolectric with native graphics. setUp starts a
 * building-data server on the port of the ips_location_cloud_server string, grants location and
 * storage permissions, turns Bluetooth on, gives the device a fresh ANDROID_ID and initialises the
 * SDK, waiting for its app row. Tests open the activity through open or openLoaded, feed it beacon
 * scans through hear and taps through tapMapAt, and poll with await, which runs the main looper
 * while background answers arrive. Share URLs from the SDK callback collect in shared, and
 * tearDown destroys the last opened activity and stops the server.
 */
package com.quarovia.ipsmap.ui.activity;

import android.Manifest;
import android.widget.PopupWindow;
import com.iflytek.cloud.ui.RecognizerDialog;
import android.provider.Settings;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.widget.EditText;
import com.parse.ParseObject;
import com.quarovia.ipsmap.parse.CarCheck;
import com.quarovia.location.ipsmap.model.entity.LocationShare;
import android.support.v7.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import android.view.ViewGroup;
import com.baidu.tts.client.SpeechSynthesizer;
import com.fenrovia.engine.MapController;
import com.parse.ParseQuery;
import com.quarovia.location.ipsmap.model.entity.FeedBack;
import com.quarovia.location.ipsmap.utils.NavConstants;
import org.robolectric.shadows.ShadowDialog;
import java.time.Duration;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.fenrovia.engine.core.model.GeoPoint;
import com.quarovia.ipsmap.IpsMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.fenrovia.cloud.BuildingDataServer;
import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.IpsMapSdk;
import com.quarovia.location.ipsmap.LocalParse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map screen on the demo building: Parse server on 127.0.0.1:1337 (.ci/run, or
 * bash stubs/parse-server/run.sh start) and the building-data server started here on the
 * port of the ips_location_cloud_server setting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IpsMapActivityTest {
    /**
     * Serves the building files for one test; started in setUp and stopped in tearDown.
     */
    private BuildingDataServer buildingServer;
    /**
     * Set by open; a test that reopens replaces it, so tearDown only closes the last activity
     * opened.
     */
    private ActivityController<IpsMapActivity> controller;
    /**
     * URLs handed to the share callback, in call order; the floor-switch test counts them.
     */
    private final List<String> shared = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        buildingServer = new BuildingDataServer(new File("stubs/building-server"));
        Application app = RuntimeEnvironment.getApplication();
        // The port is read from the resource URL so that the activity's requests for building data
        // reach this server.
        buildingServer.start(Uri.parse(app.getString(R.string.ips_location_cloud_server)).getPort());
        // Granted before any activity starts, so no test passes through a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Bluetooth is on by default; the Bluetooth prompt test turns it off itself.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // a device of its own per test, so parked cars and group rows of other runs are not its
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-" + System.nanoTime());
        // appRecord is a static field; clearing it makes the wait below depend on this init's
        // answer, not on a record left by an earlier test.
        IpsMapSdk.appRecord = null;
        // Share is off and the callback only records each URL it is given.
        IpsMap.initWithConfig(new IpsMap.IpsMapConfig.Builder(app).setAppKey(LocalParse.APP_KEY).setEnableShare(false)
                .setCallback((title, content, url, bitmap) -> shared.add(url)).build());
        await(() -> IpsMapSdk.appRecord != null);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Taking the activity through pause, stop and destroy also stops its engine, which
            // parksTheCar checks after its own destroy.
            controller.pause().stop().destroy();
        }
        buildingServer.stop();
    }

    private IpsMapActivity open(Intent intent) {
        // setup runs create, start and resume, and window focus is then given as a shown activity
        // would have it.
        controller = Robolectric.buildActivity(IpsMapActivity.class, intent).setup().windowFocusChanged(true);
        return controller.get();
    }

    private static Intent mapIntent(String mapId) {
        // The map_id extra names the map the activity loads.
        return new Intent(RuntimeEnvironment.getApplication(), IpsMapActivity.class).putExtra("map_id", mapId);
    }

    /** Waits on the main looper; the shared Parse server may be slow to answer. */
    static void await(BooleanSupplier done) {
        // Gives up after 60 s; the deadline is checked only after a false result, so a condition
        // that turns true on the last round still passes.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("no answer in time from the Parse or building server", System.currentTimeMillis() < end);
            // Runs due main-looper tasks, where Parse and server callbacks are delivered, then
            // sleeps 20 ms so background threads can progress.
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
    }

    private IpsMapActivity openLoaded() {
        IpsMapActivity activity = open(mapIntent(LocalParse.MAP_ID));
        // Loaded means both floor names are known and the positioning engine has started; floor
        // and beacon tests start from here.
        await(() -> activity.floorNames.size() == 2 && activity.sailsEngine.isStarted());
        return activity;
    }

    /** Beacon levels heard, as mac, rssi, mac, rssi, ... */
    private static void hear(String... macAndRssi) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Results go to the first scan callback registered on the scanner, so the activity must
        // already be scanning.
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        for (int i = 0; i < macAndRssi.length; i += 2) {
            // Each pair becomes one result with the device for the MAC and the parsed RSSI, no
            // scan record, a timestamp of 0 and callback type 0.
            callback.onScanResult(0, new ScanResult(adapter.getRemoteDevice(macAndRssi[i]), null, Integer.parseInt(macAndRssi[i + 1]), 0));
        }
        // Idling afterwards lets the activity handle the results before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** At the west end of floor 1's hall. */
    private static void hearFloor1West() {
        // Three results: beacon 01:01 twice at -55 and beacon 01:02 once at the weaker -80.
        hear("C0:FE:00:00:01:01", "-55", "C0:FE:00:00:01:02", "-80", "C0:FE:00:00:01:01", "-55");
    }

    /** Taps the map where the point is. */
    private static void tapMapAt(IpsMapActivity activity, double lat, double lon) {
        // The point is moved under the view's centre and the tap is sent at that centre, so the
        // tap lands on that coordinate whatever the zoom.
        activity.mapView.getMapViewPosition().setCenter(new GeoPoint(lat, lon));
        int x = activity.mapView.getWidth() / 2, y = activity.mapView.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        activity.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up follows the down by 50 ms at the same spot, a short tap.
        activity.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locatesFromHeardBeaconsAndFollows() {
        IpsMapActivity activity = openLoaded();
        // No beacon has been heard, so the user is not located, and 10 s later the not-located
        // toast is shown.
        assertFalse(activity.isLocatedInMap());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("暂未定位到您的位置", ShadowToast.getTextOfLatestToast());
        hearFloor1West();

        assertTrue(activity.isLocatedInMap());
        assertTrue(activity.mapView.isCenterLocked());
        // Once located, no floor sync is pending and the share info panel has been made.
        assertFalse(activity.floorSyncPending);
        assertNotNull(activity.shareInfoPanel);
        TextView place = (TextView) activity.findViewById(R.id.tv_loc);
        assertTrue(place.getText().toString(), place.getText().toString().contains("Hall F1"));

        // "Locate me" after browsing another floor goes back to the user's floor
        activity.floorPicker.getChildAt(1).performClick();
        assertEquals("2", activity.mapView.getCurrentBrowseFloorName());
        activity.findViewById(R.id.iv_locate).performClick();
        assertEquals("1", activity.mapView.getCurrentBrowseFloorName());
    }

    @Test
    public void switchesFloorAndShowsATappedPlace() {
        IpsMapActivity activity = openLoaded();
        // Picker child 1 selects floor 2, which the next assertions confirm as both the browsed
        // floor and the picker position.
        activity.floorPicker.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", activity.mapView.getCurrentBrowseFloorName());
        assertEquals(1, activity.floorPicker.getCurrentItemPosition());

        // The clinic's point on floor 2; tapping it opens its detail panel and sets uiState to 1.
        tapMapAt(activity, 31.9801347, 120.890053);
        assertTrue(activity.detailPanel.isShowing());
        assertEquals("Clinic", activity.detailRegion.getName());
        assertEquals(1, activity.uiState);

        // its share panel closes once after a share, and once on cancel
        View place = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int button : new int[]{R.id.ll_wechat, R.id.tv_cancel}) {
            // Each round opens the share panel from the place's send button and presses one
            // button; the panel must close either way.
            place.findViewById(R.id.tv_send_loc).performClick();
            assertTrue(activity.sharePanel.isShowing());
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
            assertFalse(activity.sharePanel.isShowing());
        }
        // Only the share button reaches the callback, so exactly one URL is recorded, carrying the
        // place name as loc_name.
        assertTrue(shared.toString(), shared.size() == 1 && shared.get(0).contains("loc_name=Clinic"));

        // a tap on no place closes it
        tapMapAt(activity, 31.9810000, 120.8950000);
        assertFalse(activity.detailPanel.isShowing());
        // Closing the panel returns uiState to 0.
        assertEquals(0, activity.uiState);
    }

    @Test
    public void opensTheMapByIdAndShowsItsDefaultFloor() throws Exception {
        IpsMapActivity activity = open(mapIntent(LocalParse.MAP_ID));
        // Checked right after open, before the building has loaded.
        assertTrue(activity.loadingDialog.isShowing());
        await(() -> activity.floorNames.size() == 2);
        // One more idle so that the floor shown and the picker update after the names arrive.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1", activity.mapView.getCurrentBrowseFloorName());
        assertEquals(0, activity.floorPicker.getCurrentItemPosition());
        assertEquals(2, activity.floorPicker.getChildCount());
        assertTrue(!activity.loadingDialog.isShowing());
        assertEquals("示范医院", activity.currentBuildingName);

        // a load that only its progress reported done: later progress shows on the download bar
        MapLoadProgressListener loads = new MapLoadProgressListener(activity);
        // The first call reports the load finished through progress alone; the second, at 40, must
        // bring the download bar back.
        loads.onProgress(true, 100);
        loads.onProgress(false, 40);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.downloadProgressBar.getVisibility());
        // Hidden again so the screenshot shows the map rather than the bar.
        activity.downloadProgressBar.setVisibility(View.GONE);

        View root = activity.getWindow().getDecorView();
        // The decor view is drawn into a bitmap of its own size; native graphics mode makes the
        // drawing real.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // FileOutputStream does not create parent directories, hence mkdirs first.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/ipsmap.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void aWrongMapIdGivesTheNoResultToast() {
        IpsMapActivity activity = open(mapIntent("noSuchMap"));
        await(() -> "没有找到结果".equals(ShadowToast.getTextOfLatestToast()));
        // The failed load also dismisses the loading dialog.
        assertTrue(!activity.loadingDialog.isShowing());
    }

    @Test
    public void navigatesFromAPlaceToAPlaceUpstairsSpeaksArrivesAndSavesTheRating() {
        // The synthesizer is a singleton whose spoken list outlives a test, so it is cleared
        // first.
        List<String> spoken = SpeechSynthesizer.getInstance().getSpoken();
        spoken.clear();
        IpsMapActivity activity = openLoaded();
        activity.floorPicker.getChildAt(1).performClick();
        tapMapAt(activity, 31.9801347, 120.890053);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_nav).performClick();
        // The navigation icon on the place popup sets the clinic as the target and moves the
        // screen to uiState 3.
        assertEquals(3, activity.uiState);
        assertEquals("Clinic", ((TextView) activity.findViewById(R.id.tv_route_target)).getText().toString());

        // the start searched for: the pharmacy downstairs
        activity.findViewById(R.id.tv_route_title).performClick();
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The route title asks the search screen for a start, marked by the type extra start.
        assertEquals("start", search.getStringExtra("type"));
        LocationRegionData pharmacy = new LocationRegionData();
        pharmacy.setName("Pharmacy");
        pharmacy.setFloorNumber(1);
        pharmacy.setFloorName("1");
        // The result is delivered as the search screen would deliver it, with the floor-1 pharmacy
        // as the start.
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("type", "start").putExtra("result_select_region", pharmacy));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        List<MapController.RoutePoint> route = activity.routingManager.getRoutePoints();
        assertEquals(1, route.get(0).floorNumber);
        // The route runs from floor 1 to floor 2, so the first point is on 1 and the last on 2;
        // floorService is set as well.
        assertEquals(2, route.get(route.size() - 1).floorNumber);
        assertNotNull(activity.floorService);

        // the user is upstairs, at the west end of floor 2's hall, a few metres from the clinic
        hear("C0:FE:00:00:02:01", "-56", "C0:FE:00:00:02:02", "-79", "C0:FE:00:00:02:01", "-56");
        assertTrue(activity.isLocatedInMap());
        activity.findViewById(R.id.tv_start_nav).performClick();
        // Starting navigation gives uiState 4 and navigationType 1.
        assertEquals(4, activity.uiState);
        assertEquals(1, activity.navigationType);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // 6 s of looper time lets navigation finish: uiState 6, with the arrival phrase as the
        // last text spoken.
        assertEquals(6, activity.uiState);
        assertEquals(NavConstants.NAV_REACH_REAL_TEXT, spoken.get(spoken.size() - 1));

        Dialog rating = ShadowDialog.getLatestDialog();
        ((ViewGroup) rating.findViewById(R.id.rc_rate)).getChildAt(3).performClick();
        rating.findViewById(R.id.tv_upload).performClick();
        await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, activity.uiState);
        // Newest first, so the check reads this run's feedback rather than an older row with the
        // same target and score.
        ParseQuery<FeedBack> saved = ParseQuery.getQuery(FeedBack.class).whereEqualTo(FeedBack.targetNameKey, "Clinic")
                .whereEqualTo(FeedBack.scoreKey, "4").orderByDescending("createdAt");
        FeedBack[] row = new FeedBack[1];
        saved.getFirstInBackground((object, e) -> row[0] = object);
        await(() -> row[0] != null);
        // The saved feedback names the pharmacy chosen in the search as the start.
        assertEquals("Pharmacy", row[0].getStartName());
    }

    private static LocationRegionData floor1(String name, double lat, double lon) {
        // The constructor takes longitude before latitude, so the helper's lat, lon order is
        // swapped here; floor number 1 is set apart from the floor name.
        LocationRegionData region = new LocationRegionData(name, "1", lon, lat);
        region.setFloorNumber(1);
        return region;
    }

    @Test
    public void navigationStartedAwayFromTheRoutesStartSpeaksItsFirstStepAndTheReroute() {
        List<String> spoken = SpeechSynthesizer.getInstance().getSpoken();
        spoken.clear();
        IpsMapActivity activity = openLoaded();
        // With searchType target, chooseRegion makes the pharmacy the destination.
        activity.searchType = "target";
        activity.chooseRegion(floor1("Pharmacy", 31.9800449, 120.890053));
        activity.findViewById(R.id.tv_route_title).performClick();
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The elevator comes back as the start, so the route runs from the lift to the pharmacy.
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("type", "start")
                .putExtra("result_select_region", floor1("Elevator", 31.9801347, 120.8903707)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        hearFloor1West(); // at the pharmacy end of the hall, facing away from the route that starts at the lift

        activity.findViewById(R.id.tv_start_nav).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // the user reached the route and walked it to the pharmacy: each step is heard
        assertEquals(Arrays.asList(NavConstants.GO_ROUND_TEXT, NavConstants.NAV_REACH_REAL_TEXT), spoken);
    }

    /**
     * Runs the query and blocks in await until its callback fires; the result is null when the
     * callback brings no object, as when nothing matches.
     */
    private static <T extends ParseObject> T first(ParseQuery<T> query) {
        Object[] row = new Object[1];
        boolean[] done = new boolean[1];
        query.getFirstInBackground((object, e) -> {
            row[0] = object;
            // done is set even when the callback carries an error, so the wait always ends.
            done[0] = true;
        });
        await(() -> done[0]);
        return (T) row[0];
    }

    @Test
    public void createsANamedGroupQuitsItAndJoinsAnotherByCode() {
        IpsMapActivity activity = openLoaded();
        hearFloor1West();
        hearFloor1West();
        // the compass panel of the scans comes up first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The share-group button asks for a name; finishing creates a group with this user as its
        // only member.
        activity.findViewById(R.id.iv_share_group).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.et_name)).setText("王五");
        nameDialog.findViewById(R.id.tv_finish).performClick();
        await(() -> activity.isGroupSession && activity.groupMembers.size() == 1);
        String group = activity.groupId;
        // Group codes are four characters, like the demo code 1234.
        assertEquals(4, group.length());
        assertTrue(activity.groupMembers.get(0).isMe());
        LocationShare mine = first(ParseQuery.getQuery(LocationShare.class).whereEqualTo(LocationShare.groupIdKey, group));
        assertEquals("王五", mine.getUserName());
        // The group's Parse row carries the typed name and the owner flag.
        assertTrue(mine.isOwner());

        // quitting from the members panel marks the row as quit
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_close).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isGroupSession);
        // The quit is saved in the background, so the query is rerun inside await until a row
        // marked quit appears.
        await(() -> first(ParseQuery.getQuery(LocationShare.class).whereEqualTo(LocationShare.groupIdKey, group)
                .whereEqualTo(LocationShare.isQuitKey, true)) != null);

        // a code that names no group is refused; the demo group 1234 is joined
        activity.findViewById(R.id.iv_join_group).performClick();
        Dialog join = ShadowDialog.getLatestDialog();
        ((EditText) join.findViewById(R.id.pinview)).setText("9999");
        join.findViewById(R.id.btn_next).performClick();
        // An unknown code ends in the group-not-found toast.
        await(() -> "群号不存在".equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.iv_join_group).performClick();
        join = ShadowDialog.getLatestDialog();
        ((EditText) join.findViewById(R.id.pinview)).setText("1234");
        join.findViewById(R.id.btn_next).performClick();
        // Joined once groupId is 1234 and this device is among the members, next to the seeded
        // ones.
        await(() -> "1234".equals(activity.groupId) && activity.groupMembers.stream().anyMatch(LocationRegionData::isMe));
        List<String> names = new ArrayList<>();
        for (LocationRegionData member : activity.groupMembers) {
            names.add(member.getName());
        }
        assertTrue(names.toString(), names.contains("张三") && names.contains("李四"));
        // Leaves the demo group before the test ends.
        activity.quitGroup();
    }

    @Test
    public void parksTheCarAndFindsItAgain() {
        IpsMapActivity activity = openLoaded();
        hearFloor1West();
        hearFloor1West();
        // carRecord gets its project once the user has been located; only then is the find-car
        // button pressed.
        await(() -> activity.carRecord.getProject() != null);
        assertFalse(activity.carRecord.isHasStop());
        // With no car parked, the button parks it on the current floor, 1.
        activity.findCarButton.performClick();
        await(() -> activity.carRecord.isHasStop());
        assertEquals("1", activity.carRecord.getFloor());

        // the car record is read back when the map opens again
        controller.pause().stop().destroy();
        // Destroying the activity also stops the positioning engine.
        assertFalse(activity.sailsEngine.isStarted());
        IpsMapActivity again = openLoaded();
        await(() -> again.carRecord.isHasStop());
        // The new activity reads back the same record for the same device id and shows the
        // find-car icon.
        assertEquals(activity.carRecord.getObjectId(), again.carRecord.getObjectId());
        assertEquals(R.drawable.ipsmap_iv_findcar, shadowOf(again.findCarButton.getDrawable()).getCreatedFromResId());

        // find it: end the parking
        again.findCarButton.performClick();
        Dialog find = ShadowDialog.getLatestDialog();
        find.findViewById(R.id.tv_stop).performClick();
        // Choosing stop and then confirming ends the parking, and the Parse row is marked
        // finished.
        find.findViewById(R.id.tv_confirm).performClick();
        await(() -> !again.carRecord.isHasStop());
        CarCheck car = first(ParseQuery.getQuery(CarCheck.class).whereEqualTo("objectId", activity.carRecord.getObjectId()));
        assertTrue(car.isFinish());
    }

    @Test
    public void searchesATargetAndByVoiceAndListsTheResults() throws Exception {
        IpsMapActivity activity = openLoaded();
        activity.findViewById(R.id.tv_search).performClick();
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.quarovia.ipsmap.ui.activity.IpsSearchActivity", search.getComponent().getClassName());
        assertEquals(LocalParse.MAP_ID, search.getStringExtra("id"));
        // The search screen gets the map id as id and type target.
        assertEquals("target", search.getStringExtra("type"));

        // the search screen's lift icon finds the lifts among the places the map cached: both are listed
        IpsSearchActivity searchScreen = Robolectric.buildActivity(IpsSearchActivity.class, search).setup().get();
        // Clicks the lift genre shown in the genre fragment, using IpsSearchActivityTest's
        // helpers.
        IpsSearchActivityTest.click(IpsSearchActivityTest.shown(searchScreen.genreFragment.getView(), "电梯"));
        // Picking a result finishes the search screen, whose result intent carries the places.
        await(searchScreen::isFinishing);
        Intent found = shadowOf(searchScreen).getResultIntent();
        assertEquals(Arrays.asList("Elevator", "Elevator"), IpsSearchActivityTest.names(found.getParcelableArrayListExtra("result_search_result")));
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, found);
        assertEquals(2, activity.resultRegions.size());
        assertEquals("Elevator", activity.targetRegion.getName());
        // Handing the result to the map stores both elevators, makes the first the target and sets
        // uiState 3.
        assertEquals(3, activity.uiState);

        // its hot tag 门诊 gives that genre's places from the server
        searchScreen = Robolectric.buildActivity(IpsSearchActivity.class, search).setup().get();
        IpsSearchActivityTest.click(IpsSearchActivityTest.shown(searchScreen.historyFragment.getView(), "门诊"));
        await(searchScreen::isFinishing);
        assertEquals(Arrays.asList("内科门诊", "外科门诊"),
                IpsSearchActivityTest.names(shadowOf(searchScreen).getResultIntent().getParcelableArrayListExtra("result_search_result")));

        // voice search on the map: the spoken word is looked up on the Parse server
        activity.findViewById(R.id.iv_voice).performClick();
        // getShowing returns the recogniser dialog the voice button opened, and speak hands it the
        // recognised word.
        RecognizerDialog.getShowing().speak("卫生间");
        await(() -> activity.resultRegions.size() == 1);
        assertEquals("卫生间", activity.resultRegions.get(0).getName());
    }

    @Test
    public void voiceSearchBeforeTheBuildingHasLoadedLooksItUpOnTheServer() throws Exception {
        IpsMapActivity activity = open(mapIntent(LocalParse.MAP_ID));
        activity.findViewById(R.id.iv_voice).performClick();
        RecognizerDialog.getShowing().speak("卫生间");
        // resultRegions can still be null before any search, so the wait checks for null first.
        await(() -> activity.resultRegions != null && activity.resultRegions.size() == 1);
        assertEquals("卫生间", activity.resultRegions.get(0).getName());
    }

    @Test
    public void promptsToTurnBluetoothOnAndShowsTheCompassPanel() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Bluetooth and GPS are both off before the activity opens.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        IpsMapActivity activity = openLoaded();
        // The GPS prompt is an AlertDialog, while the Bluetooth prompt is a popup window.
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing()); // the GPS prompt
        PopupWindow prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(prompt.isShowing());
        prompt.getContentView().findViewById(R.id.ll_reload_blue_tooth).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
        // The reload button asks the system to enable Bluetooth and closes the prompt.
        assertFalse(prompt.isShowing());

        // Bluetooth on: positioning starts again, the scans show in the compass panel
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // 3 s of looper time lets positioning restart once the adapter reports it is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        hearFloor1West();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // After 600 ms more, the latest popup is the compass panel showing the scans.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.compas_view) != null);
    }

    @Test
    public void opensWithATargetPlaceAndFromASharedLink() {
        // request_target_id names a place by id, and once loaded the activity opens that place's
        // detail panel.
        IpsMapActivity activity = open(mapIntent(LocalParse.MAP_ID).putExtra("request_target_id", "clinic-internal"));
        await(() -> activity.detailRegion != null);
        assertTrue(activity.detailPanel.isShowing());
        assertEquals("内科门诊", activity.detailRegion.getName());
        controller.pause().stop().destroy();

        // A web share link with map id, place name, floor and coordinates; handleUrlIntent starts
        // the map from the application.
        IpsMap.handleUrlIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/share?map_id=" + LocalParse.MAP_ID
                + "&loc_name=Pharmacy&loc_floor=1&lat=31.9800449&lng=120.890053")));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent is opened as it is, so the place comes only from its extras.
        IpsMapActivity shared = open(opened);
        await(() -> shared.detailRegion != null);
        assertEquals("Pharmacy", shared.detailRegion.getName());
        // The place keeps the link's latitude, to within 1e-7.
        assertEquals(31.9800449, shared.detailRegion.getLatitude(), 1e-7);
    }
}
