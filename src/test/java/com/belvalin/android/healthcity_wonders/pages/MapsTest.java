/*
 * Exercises the native map screens a web page opens through the bridge's forward handler. One is
 * the hospital map with its single marker and its directions; the other is the nearby search
 * screen that lists and marks the places found. Each test opens the page and asks for a screen
 * with forward. It feeds the screen a location fix and search results by calling its listener
 * methods directly, then checks markers, list rows, toasts and started intents. remake recreates a
 * screen's view to check that the map is rebuilt.
 */
package com.belvalin.android.healthcity_wonders.pages;

import static com.belvalin.android.healthcity_wonders.pages.PageSide.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.ui.base.BaseFragment;
import com.belvalin.android.healthcity_wonders.ui.jpushui.JpushActivity;
import com.belvalin.android.healthcity_wonders.ui.map.DrugstoreMapFragment;
import com.belvalin.android.healthcity_wonders.ui.map.MapFragment;
import com.belvalin.android.healthcity_wonders.ui.map.PoiMarkerManager;
import com.belvalin.android.healthcity_wonders.utils.CoordinateTransform;
import com.belvalin.android.module.utils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    /**
     * The test application, whose shadow records started activities and fakes installed packages.
     */
    private Application app;

    @Before
    public void grantLocationAndStorage() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so neither screen stops to ask for location or storage.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The page asks for a native map screen through forward; returns that screen. */
    private static <T extends Fragment> T forward(JpushActivity activity, String toPage, JSONObject params, Class<T> type) throws Exception {
        // Builds {"type":"native","toPage":...} and adds params only when given; put changes msg
        // itself and returns it.
        JSONObject msg = new JSONObject().put("type", "native").put("toPage", toPage);
        send(webView(activity), "forward", params == null ? msg : msg.put("params", params));
        // The newest fragment is taken as the screen just opened. The cast throws
        // ClassCastException if forward opened some other screen.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return type.cast(fragments.get(fragments.size() - 1));
    }

    /** The device's location fix, as AMap's location client hands it on. */
    private static void fix(BaseFragment screen, double latitude, double longitude) {
        AMapLocation location = new AMapLocation("gps");
        // Error code 0 is AMap's success code, so the fix counts as a valid location.
        location.setErrorCode(0);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setCity("南通市");
        // The fix goes straight to the screen's own listener instead of through a location client.
        // The idle then runs anything the screen posted within the next 100 ms.
        screen.locationListener.onLocationChanged(location);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void install(String packageName) {
        // Registers a launcher activity for the package, so the package manager reports an
        // installed app with a launch intent. The ".Main" class name is made up and is never
        // started.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        assertNotNull(app.getPackageManager().getLaunchIntentForPackage(launcher.getPackage()));
    }

    /** The screen's view is destroyed and made again, as from the back stack; returns the new view. */
    private static View remake(JpushActivity activity, Fragment screen) {
        // detach destroys the fragment's view and attach creates a new one. commitNow runs each
        // step at once, so the old view is gone before the new one is made.
        activity.getSupportFragmentManager().beginTransaction().detach(screen).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(screen).commitNow();
        idle();
        ViewGroup swipeBack = (ViewGroup) screen.getView(); // kept by the page, it takes the new view last
        return swipeBack.getChildAt(swipeBack.getChildCount() - 1);
    }

    private static List<Marker> markers(View screen, int mapId) {
        AMap map = ((MapView) screen.findViewById(mapId)).getMap();
        // Only markers currently on the map are returned, so a marker that was removed no longer
        // counts.
        return map.getMapScreenMarkers();
    }

    private static int iconColour(Marker marker) {
        // The centre pixel of the first icon is enough to tell the plain numbered icon from the
        // highlighted one, which has a different colour.
        Bitmap icon = marker.getIcons().get(0).getBitmap();
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    private static PoiItem poi(String id, String title, double lat, double lng, String address, String tel) {
        PoiItem item = new PoiItem(id, new LatLonPoint(lat, lng), title, address);
        item.setTel(tel);
        return item;
    }

    private static PoiSearch.Query query(String keyword) {
        // A keyword and city search, page 0 with 10 results per page.
        PoiSearch.Query query = new PoiSearch.Query(keyword, "", "南通市");
        query.setPageSize(10);
        query.setPageNum(0);
        return query;
    }

    private static PoiResult result(PoiSearch.Query query, ArrayList<PoiItem> pois) {
        // Wraps the items as a single page of results for the query, with no suggested keywords or
        // cities.
        return PoiResult.createPagedResult(query, null, Collections.<String>emptyList(), Collections.<SuggestionCity>emptyList(), 10, pois.size(), pois);
    }

    @Test
    public void hospitalMapShowsTheHospitalAndNavigatesOnceLocated() throws Exception {
        JpushActivity activity = openPage();
        MapFragment screen = forward(activity, "gotoMap",
                new JSONObject().put("latitude", 32.0123).put("longitude", 120.8612).put("hosName", "市第一人民医院"), MapFragment.class);
        View view = screen.getView();
        assertEquals("地图展示", ((TextView) view.findViewById(R.id.txt_title)).getText().toString());
        List<Marker> shown = markers(view, R.id.map);
        assertEquals(1, shown.size());
        Marker hospital = shown.get(0);
        assertEquals("市第一人民医院", hospital.getSnippet());
        assertEquals(new LatLng(32.0123, 120.8612), hospital.getPosition());

        // Clicking the hospital marker toasts its name and drops the marker in. At 300 ms the
        // marker is away from its latitude; by 1800 ms it is back within 1e-4.
        screen.onMarkerClick(hospital);
        assertEquals("市第一人民医院", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNotEquals("the marker drops in", 32.0123, hospital.getPosition().latitude, 1e-7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(32.0123, hospital.getPosition().latitude, 1e-4);

        // Directions wait for the user's own fix, so nothing starts before one arrives.
        view.findViewById(R.id.txt_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull("waits for the user's fix", shadowOf(app).getNextStartedActivity());
        fix(screen, 32.05, 120.90);
        Intent web = shadowOf(app).getNextStartedActivity();
        // applyOffset takes longitude then latitude. Both URL parameters put element 1 before
        // element 0, giving latitude,longitude of the shifted point. The web route runs from the
        // fix to the hospital.
        double[] from = CoordinateTransform.applyOffset(120.90, 32.05);
        double[] to = CoordinateTransform.applyOffset(120.8612, 32.0123);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        Uri uri = web.getData();
        assertEquals("api.map.baidu.com", uri.getHost());
        assertEquals(from[1] + "," + from[0], uri.getQueryParameter("origin"));
        assertEquals(to[1] + "," + to[0], uri.getQueryParameter("destination"));

        // With one map app installed, the screen starts it directly and passes the shifted
        // destination in a bdapp: URI.
        install("com.baidu.BaiduMap");
        screen.onClick(view.findViewById(R.id.txt_right));
        Intent baidu = shadowOf(app).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        assertEquals("bdapp", baidu.getScheme());
        assertTrue(baidu.getDataString().contains("latlng:" + to[1] + "," + to[0]));

        // With both apps installed, a list dialog asks which to use. Its first item starts the
        // other app, which gets the hospital's unshifted coordinates as dlat and dlon.
        install("com.autonavi.minimap");
        screen.onClick(view.findViewById(R.id.txt_right));
        assertNull("both installed: the user chooses", shadowOf(app).getNextStartedActivity());
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent amap = shadowOf(app).getNextStartedActivity();
        assertEquals("androidamap", amap.getScheme());
        assertEquals("32.0123", amap.getData().getQueryParameter("dlat"));
        assertEquals("120.8612", amap.getData().getQueryParameter("dlon"));

        // After the view is remade, the new map shows the hospital again, and the back button
        // removes the screen.
        view = remake(activity, screen);
        assertEquals("the new map shows the hospital", 1, markers(view, R.id.map).size());
        view.findViewById(R.id.img_left).performClick();
        idle();
        assertFalse(activity.getSupportFragmentManager().getFragments().contains(screen));
    }

    @Test
    public void nearbySearchListsAndMarksTheResults() throws Exception {
        JpushActivity activity = openPage();
        DrugstoreMapFragment screen = forward(activity, "gotoDrugstoreMap", null, DrugstoreMapFragment.class);
        View view = screen.getView();
        assertEquals("附近药店", ((TextView) view.findViewById(R.id.txt_title)).getText().toString());
        // The centre marker needs the fix, so the map starts empty.
        assertTrue("no centre before the fix", markers(view, R.id.mapView).isEmpty());
        fix(screen, 32.0, 120.9);
        assertEquals("the centre marker", 1, markers(view, R.id.mapView).size());

        ArrayList<PoiItem> pois = new ArrayList<>();
        pois.add(poi("p1", "仁济大药房", 32.001, 120.901, "人民路 1 号", "0513-1111"));
        pois.add(poi("p2", "百姓药店", 32.002, 120.902, "青年路 2 号", ""));
        pois.add(poi("p3", "同仁堂", 32.003, 120.903, "工农路 3 号", "0513-3333"));
        // Three results arrive; idling lets the screen update its list and its markers.
        screen.onPoiSearched(result(query("药店"), pois), 1000);
        idle();

        RecyclerView list = view.findViewById(R.id.rcy_list);
        // Rows exist for findViewByPosition only after the list is measured and laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(3, list.getAdapter().getItemCount());
        View second = list.getLayoutManager().findViewByPosition(1);
        // Rows are numbered from 1. The second result has an empty phone number, so its call
        // button is hidden.
        assertEquals("2", ((TextView) second.findViewById(R.id.tv_num)).getText().toString());
        assertEquals("百姓药店", ((TextView) second.findViewById(R.id.tv_ydmc)).getText().toString());
        assertEquals("青年路 2 号", ((TextView) second.findViewById(R.id.tv_yddz)).getText().toString());
        assertEquals(View.GONE, second.findViewById(R.id.img_call).getVisibility());

        List<Marker> shown = markers(view, R.id.mapView);
        // Four markers: the centre one plus one per result. Each result marker carries its PoiItem
        // as its object, and the loop matches them by identity.
        assertEquals(4, shown.size());
        Marker first = null;
        Marker third = null;
        for (Marker marker : shown) {
            if (marker.getObject() == pois.get(0)) first = marker;
            if (marker.getObject() == pois.get(2)) third = marker;
        }
        int plain = iconColour(first);
        // Clicking a marker highlights its icon. Clicking another marker puts the first back to
        // its plain numbered icon.
        screen.onMarkerClick(first);
        assertNotEquals("highlighted", plain, iconColour(first));
        screen.onMarkerClick(third);
        assertEquals("the earlier one is back to its number", plain, iconColour(first));
        assertNotEquals(plain, iconColour(third));

        // The call button dials the row's number. The third row's directions button routes to that
        // place's shifted position.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.img_call).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0513-1111", dial.getDataString());
        list.getLayoutManager().findViewByPosition(2).findViewById(R.id.img_dh).performClick();
        double[] to = CoordinateTransform.applyOffset(120.903, 32.003);
        assertEquals(to[1] + "," + to[0], shadowOf(app).getNextStartedActivity().getData().getQueryParameter("destination"));

        AMap map = ((MapView) view.findViewById(R.id.mapView)).getMap();
        List<PoiItem> next = Collections.singletonList(poi("p4", "华润堂", 32.004, 120.904, "南大街 4 号", ""));
        // Called directly to check that removing markers and adding them again keeps indexOfMarker
        // and getPoi in step: the re-added marker maps back to the same PoiItem.
        PoiMarkerManager overlay = new PoiMarkerManager(map, next, app, new int[]{R.drawable.poi_marker_1});
        overlay.addMarkers();
        overlay.removeMarkers();
        overlay.addMarkers();
        Marker added = null;
        for (Marker marker : markers(view, R.id.mapView)) {
            if (marker.getObject() == next.get(0)) added = marker;
        }
        assertSame(next.get(0), overlay.getPoi(overlay.indexOfMarker(added)));
        // A remade view shows only the centre marker; the earlier results are not drawn again.
        assertEquals("the new map has its centre", 1, markers(remake(activity, screen), R.id.mapView).size());
    }

    @Test
    public void emptyOrFailedSearchSaysSoAndKeepsTheList() throws Exception {
        JpushActivity activity = openPage();
        // MedicalRecommendation opens the same screen class under a different title.
        DrugstoreMapFragment screen = forward(activity, "MedicalRecommendation", null, DrugstoreMapFragment.class);
        assertEquals("附近医院", ((TextView) screen.getView().findViewById(R.id.txt_title)).getText().toString());
        fix(screen, 32.0, 120.9);
        // An empty result page is reported by a toast. A failed search toasts its code as text.
        // Neither one adds rows.
        screen.onPoiSearched(result(query("医院"), new ArrayList<PoiItem>()), 1000);
        assertEquals("没有搜索到结果", ShadowToast.getTextOfLatestToast());
        screen.onPoiSearched(null, 1804);
        assertEquals("1804", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) screen.getView().findViewById(R.id.rcy_list)).getAdapter().getItemCount());
    }

    @Test
    public void dongyingSearchesClinicsAndDrugstores() throws Exception {
        // Stored before the page opens, so the screen created afterwards sees it. It changes the
        // title, and the query keyword joins both kinds of place with |.
        PreferenceUtils.putString(app, "SD", "dongying");
        JpushActivity activity = openPage();
        DrugstoreMapFragment screen = forward(activity, "gotoDrugstoreMap", null, DrugstoreMapFragment.class);
        assertEquals("诊所药店", ((TextView) screen.getView().findViewById(R.id.txt_title)).getText().toString());
        fix(screen, 32.0, 120.9);
        ArrayList<PoiItem> pois = new ArrayList<>();
        pois.add(poi("c1", "社区诊所", 32.001, 120.901, "东城路", "0546-1"));
        screen.onPoiSearched(result(query("药店|诊所"), pois), 1000);
        assertEquals(1, ((RecyclerView) screen.getView().findViewById(R.id.rcy_list)).getAdapter().getItemCount());
    }

    @Test
    public void leavingWithoutAFixStopsWaiting() throws Exception {
        JpushActivity activity = openPage();
        MapFragment screen = forward(activity, "gotoMap",
                new JSONObject().put("latitude", 32.0).put("longitude", 120.8).put("hosName", "医院"), MapFragment.class);
        // The directions button is pressed with no fix, then the screen is closed. A fix arriving
        // afterwards, even after a further second, must start nothing.
        screen.getView().findViewById(R.id.txt_right).performClick();
        screen.pop();
        idle();
        fix(screen, 32.05, 120.90);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull("no directions for a closed screen", shadowOf(app).getNextStartedActivity());
    }
}
