/*
 * Shows a map of places matching a search keyword near the device location, with the same results
 * in a list below the map. Creating the view starts a 50 ms polling loop on the handler that runs
 * until the latitude field is non-zero. Then onLocationReady sets centerPoint, initMap attaches
 * listeners and the centre marker, and startPoiSearch sends an asynchronous search whose result
 * arrives in onPoiSearched. That callback refills the shared poiItems list behind the adapter and
 * redraws the markers, and marker taps swap icons through selectedMarker. List rows call back into
 * onNavigate and onCall, which hand off to a map app, a web route page or the dialer.
 */
package com.belvalin.android.healthcity_wonders.ui.map;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.belvalin.android.healthcity_wonders.AppApplication;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.ui.base.BaseFragment;
import com.belvalin.android.healthcity_wonders.utils.CoordinateTransform;
import com.belvalin.android.healthcity_wonders.utils.DisplayUtils;
import com.belvalin.android.module.utils.PreferenceUtils;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class DrugstoreMapFragment extends BaseFragment implements View.OnClickListener, AMap.InfoWindowAdapter, AMap.OnMapClickListener, AMap.OnMarkerClickListener, PoiSearch.OnPoiSearchListener, PoiAdapter.ItemActionListener {
    private static String ARG_KEYWORD="KEYWORD";
    private static int MSG_LOCATION_CHECK = 0x125;


    @BindView(R.id.ll_title)
    RelativeLayout llTitle;
    @BindView(R.id.img_left)
    ImageView imgLeft;
    @BindView(R.id.txt_right)
    TextView txtRight;
    @BindView(R.id.txt_title)
    TextView txtTitle;
    @BindView(R.id.mapView)
    MapView mapview;
    @BindView(R.id.rcy_list)
    RecyclerView rcyList;


    private AMap aMap;
    private PoiAdapter adapter;
    private EditText searchEditText;//搜索关键字输入
    /**
     * Default search term; onCreate may replace it with the factory argument, and initTitleBar may
     * replace it again, both before the first search runs.
     */
    private String keyword = "药店";//搜索关键字


    private PoiMarkerManager poiOverlay;// poi图层
    private List<PoiItem> poiItems;// poi数据
    /**
     * Same list object as poiResult.getPois(); poiItems is the adapter's own list, refilled by
     * copying these references into it.
     */
    private List<PoiItem> pois;// poi数据


    private PoiResult poiResult; // poi返回的结果
    /**
     * Reset to 0 by every search, so only the first page is ever requested.
     */
    private int currentPage = 0;// 当前页面，从0开始计数
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    /**
     * Null until the first location fix; startPoiSearch skips the search while it is null, while
     * initMap and onPoiSearched read it without a check.
     */
    private LatLonPoint centerPoint = null;


    /**
     * Polling interval, in milliseconds, for the location check.
     */
    private int delayMillis = 50;
    private Marker centerMarker;
    /**
     * Marker currently shown with the pressed icon, or null; clearSelectedMarker turns it back to
     * its numbered icon.
     */
    private Marker selectedMarker;
    private Marker clickedMarker;//当前点击的Marker


    /**
     * Passes the keyword through the arguments bundle, which the framework keeps across
     * re-creation; onCreate reads it back.
     */
    public static DrugstoreMapFragment newInstance(String keyWord) {
        DrugstoreMapFragment fragment = new DrugstoreMapFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEYWORD, keyWord);
        fragment.setArguments(args);
        return fragment;
    }


    // 等待定位结果，拿到坐标后初始化地图
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A latitude of exactly 0 counts as no fix, so each miss re-posts the check
            // delayMillis later; the loop ends only on a fix or in onDestroy.
            if (msg.what == MSG_LOCATION_CHECK) {
                if (latitude != 0) {
                    onLocationReady();//地图初始化
                    // Drops any check still queued, so initialisation and the search run once per
                    // started loop.
                    handler.removeMessages(MSG_LOCATION_CHECK);
                    startPoiSearch();
                } else {
                    handler.sendEmptyMessageDelayed(MSG_LOCATION_CHECK, delayMillis);
                }
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getString returns null when the bundle lacks the key, and that null would replace the
        // default keyword.
        if (getArguments() != null) {
            keyword = getArguments().getString(ARG_KEYWORD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_drugstore_map, container, false);
        ButterKnife.bind(this, parent);
        // MapView needs its lifecycle calls forwarded; the same is done in onResume, onPause,
        // onSaveInstanceState and onDestroy.
        mapview.onCreate(savedInstanceState);
        // The title bar is set up before any search, so a keyword it sets is the one searched.
        initTitleBar();
        requestLocationPermission();//请求定位

        // The adapter keeps this list object; onPoiSearched clears and refills it in place and
        // then notifies the adapter.
        poiItems = new ArrayList<>();
        adapter = new PoiAdapter(getContext().getApplicationContext(), poiItems);
        LinearLayoutManager llm = new LinearLayoutManager(getContext().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        rcyList.setLayoutManager(llm);
        rcyList.setAdapter(adapter);
        adapter.setListener(this);
        rcyList.setItemAnimator(new DefaultItemAnimator());

        // If a location is already known, initialise and search at once; otherwise start the
        // polling loop in handler.
        if (latitude != 0) {
            onLocationReady();//地图初始化
            startPoiSearch();
        } else {
            handler.sendEmptyMessageDelayed(MSG_LOCATION_CHECK, delayMillis);
        }
        return attachToSwipeBack(parent);
    }


    /**
     * The check means the listeners and the centre marker are attached once per map view, while
     * the camera moves to the current location (zoom 14) on every call. centerPoint must be set first.
     */
    private void initMap() {
        if (aMap != mapview.getMap()) {
            aMap = mapview.getMap();
            aMap.setOnMapClickListener(this);//清除marker highlight
            aMap.setOnMarkerClickListener(this);
            aMap.setInfoWindowAdapter(this);
            //地图中心marker
            centerMarker = aMap.addMarker(
                    new MarkerOptions()
                            .anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(AppApplication.getAppContext().getResources(), R.drawable.point4)))
                            .position(new LatLng(centerPoint.getLatitude(), centerPoint.getLongitude())));
        }
        // Centres on the latitude and longitude fields, which onLocationReady has just copied into
        // centerPoint, at zoom level 14.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 14));
    }

    private void initTitleBar() {
        llTitle.setVisibility(View.VISIBLE);
        imgLeft.setVisibility(View.VISIBLE);
        txtTitle.setVisibility(View.VISIBLE);


        Drawable drawArrowRight = DisplayUtils.getTintedDrawable(R.drawable.arrow_right, R.color.white);
        imgLeft.setImageDrawable(drawArrowRight);


        // A matching stored channel value sets a combined keyword and a fixed title; any other
        // value, or none, keeps the current keyword and builds the title from it.
        String channel = PreferenceUtils.getString(getContext(), "SD");
        if (!TextUtils.isEmpty(channel) && "dongying".equals(channel)) {
            txtTitle.setText("诊所药店");
            keyword = "药店|诊所";
        } else {
            txtTitle.setText("附近" + keyword);
        }


        Resources resources = AppApplication.getAppContext().getResources();
        llTitle.setBackgroundColor(resources.getColor(R.color.colorPrimary));
        txtTitle.setTextColor(resources.getColor(R.color.white));

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
    }

    /**
     * Snapshots the current latitude and longitude into centerPoint, which then serves as the
     * search centre and the centre marker position.
     */
    private void onLocationReady() {
        centerPoint = new LatLonPoint(latitude, longitude);
        initMap();
    }


    @Override
    public void onClick(View v) {

    }


    /**
     * One numbered icon per result position; the ten entries match the page size of 10 and the
     * index bound in clearSelectedMarker.
     */
    private int[] markerIcons = {R.drawable.poi_marker_1,
            R.drawable.poi_marker_2,
            R.drawable.poi_marker_3,
            R.drawable.poi_marker_4,
            R.drawable.poi_marker_5,
            R.drawable.poi_marker_6,
            R.drawable.poi_marker_7,
            R.drawable.poi_marker_8,
            R.drawable.poi_marker_9,
            R.drawable.poi_marker_10};

    /**
     * A null from getInfoWindow makes the map ask getInfoContents, and a null there as well leaves
     * the map's default window.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping empty map only removes the highlight; it never changes the search.
        if (selectedMarker != null) {
            clearSelectedMarker();
        }
    }

    private void clearSelectedMarker() {
        // Position of the marker among the overlay's markers: 0–9 restore the matching numbered
        // icon, e.g. index 2 gets poi_marker_3, while any other index, including -1, gets the
        // fallback icon.
        int index = poiOverlay.indexOfMarker(selectedMarker);
        if (index >= 0 && index < 10) {
            selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), markerIcons[index])));
        } else {
            selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.marker_other_highlight)));
        }

        selectedMarker = null;
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only markers carrying an object count as results; the centre marker carries none, so
        // tapping it just clears any highlight.
        if (marker.getObject() != null) {
            try {
                // 只处理绑定了POI的marker
                PoiItem item = (PoiItem) marker.getObject();
                // Restores the previous marker before highlighting the new one, so at most one
                // marker shows the pressed icon.
                if (selectedMarker != null) {
                    clearSelectedMarker();
                }
                selectedMarker = marker;
                clickedMarker = marker;
                clickedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.poi_marker_pressed)));
            } catch (Exception e) { //点击的不是POI
            }
        } else if (selectedMarker != null) {
            clearSelectedMarker();
        }

        // Returning true marks every marker tap as handled, so the map's default reaction does not
        // run.
        return true;
    }

    protected void startPoiSearch() {
        //初始化检索条件
        currentPage = 0;
        query = new PoiSearch.Query(keyword, "", city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页
        // Without a centre the query is built but no search is sent.
        if (centerPoint != null) {
            poiSearch = new PoiSearch(getContext(), query);
            poiSearch.setOnPoiSearchListener(this);
            // Limits results to a radius of 5000 metres around centerPoint.
            poiSearch.setBound(new PoiSearch.SearchBound(centerPoint, 5000, true));
            poiSearch.searchPOIAsyn();//异步
        }
    }

    private void showSuggestedCities(List<SuggestionCity> cities) {
        // Builds one line per suggested city, with its name, city code and ad code, and shows them
        // all in a single toast.
        String infomation = "推荐城市\n";
        for (int i = 0; i < cities.size(); i++) {
            infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
                    + cities.get(i).getCityCode() + "城市编码:"
                    + cities.get(i).getAdCode() + "\n";
        }

        showShortToast("" + infomation);
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // 1000 is the search service's success code; any other code is shown raw in a toast.
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {
                // 搜索poi的结果
                if (result.getQuery().equals(query)) {
                    // 是否是同一条

                    poiResult = result;
                    pois = poiResult.getPois();

                    // The list is refilled before results are checked, so an empty result also
                    // empties the list.
                    poiItems.clear();
                    poiItems.addAll(pois);
                    adapter.notifyDataSetChanged();

                    List<SuggestionCity> suggestionCities = poiResult
                            .getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有检索关键字的城市信息

                    if (pois != null && pois.size() > 0) {

                        // Resets the highlight before the markers are replaced, while poiOverlay
                        // still holds them.
                        if (selectedMarker != null) {
                            clearSelectedMarker();
                        }

                        if (poiOverlay != null) {
                            poiOverlay.removeMarkers();
                        }


                        // clear() removes every marker on the map, including the centre marker,
                        // which is why a new centre marker is added below.
                        aMap.clear();
                        poiOverlay = new PoiMarkerManager(aMap, pois, getContext(), markerIcons);


                        poiOverlay.addMarkers();
                        poiOverlay.zoomToFit();

                        MarkerOptions options = new MarkerOptions()
                                .anchor(0.5f, 0.5f)
                                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.point4)))
                                .position(new LatLng(centerPoint.getLatitude(), centerPoint.getLongitude()));


                        aMap.addMarker(options);

                    } else if (suggestionCities != null && suggestionCities.size() > 0) {
                        showSuggestedCities(suggestionCities);
                    } else {
                        showShortToast("没有搜索到结果");
                    }


                }
            } else {
                showShortToast("没有搜索到结果");
            }
        } else {
            showShortToast("" + rCode);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    //导航、打电话
    @Override
    public void onNavigate(double latitude, double longitude, String address) {
        openNavigation(latitude, longitude, address);
    }

    @Override
    public void onCall(String tel) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapview.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapview.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapview.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapview.onDestroy();
        // Stops the location polling, so no queued check runs after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private void openNavigation(double latitude, double longitude, String address) {
        // Tries the first map package with its own route URI, then the second package with an
        // intent URI, then falls back to a route web page.
        if (isAppInstalled("com.autonavi.minimap")) {
            Intent intent = new
                    Intent("android.intent.action.VIEW",
                    android.net.Uri.parse("androidamap://route?sourceApplication=" + "健康城市"
                            + "&dlat=" + latitude + "&dlon=" + longitude + "&dname=" + Uri.encode(address) + "&dev=0&t=1"));
            getContext().startActivity(intent);
        } else if (isAppInstalled("com.baidu.BaiduMap")) {

            // The URI below puts index 1 of the converted pair in the latitude slot and index 0 in
            // the longitude slot.
            double[] bdLatLon = CoordinateTransform.applyOffset(longitude, latitude);

            try {
                Intent intent = Intent.getIntent("intent://map/direction?destination=latlng:"
                        + bdLatLon[1] + "," + bdLatLon[0] + "|name:" + Uri.encode(address) +        // 终点
                        "&mode=driving&region=&src=#Intent;" +
                        "scheme=bdapp;package=com.baidu.BaiduMap;end");
                getContext().startActivity(intent); // 启动调用

            } catch (URISyntaxException e) {
                // A malformed URI is only logged, and nothing is opened.
                Log.e("intent", e.getMessage());
            }
        } else {
            try {
                // this.latitude and this.longitude are the device location, while the parameters
                // of the same names hold the destination, so the route runs from here to the
                // chosen place.
                double[] bdLatLonStart = CoordinateTransform.applyOffset(this.longitude, this.latitude);//采用百度坐标系

                double[] bdLatLonEnd = CoordinateTransform.applyOffset(longitude, latitude);

                StringBuffer stringBuffer = new StringBuffer("http://api.map.baidu.com/direction?origin=")
                        .append(bdLatLonStart[1]).append(",").append(bdLatLonStart[0])
                        .append("&destination=").append(bdLatLonEnd[1]).append(",").append(bdLatLonEnd[0])
                        .append("&mode=driving&region=").append(city)
                        .append("&output=html&src=").append(Uri.encode(address));

                Intent i = Intent.getIntent(stringBuffer.toString());
                getContext().startActivity(i);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks whether the app is installed by asking the package manager for its launcher.
     */
    private boolean isAppInstalled(String packageName) {
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // activity, so such an app counts as not installed.
        return getContext().getPackageManager().getLaunchIntentForPackage(packageName) != null;

    }

}
