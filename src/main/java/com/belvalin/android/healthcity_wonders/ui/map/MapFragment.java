/*
 * Shows one hospital on a 2D map and hands off to an outside maps app for directions. newInstance
 * packs the destination latitude, longitude and name into arguments, and onCreate reads them back.
 * onCreateView then binds the views, builds the title bar, centres the map on that point with one
 * marker and asks for location permission. Tapping the right title text starts navigation at once
 * if the inherited latitude is already non-zero; otherwise the handler polls every 50 ms until it
 * is. navigateWithAvailableMap then opens the Amap app, the Baidu Maps app, a chooser between
 * them, or the Baidu web page, and the MapView follows the fragment's lifecycle callbacks.
 */
package com.belvalin.android.healthcity_wonders.ui.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.belvalin.android.healthcity_wonders.AppApplication;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.ui.base.BaseFragment;
import com.belvalin.android.healthcity_wonders.utils.CoordinateTransform;
import com.belvalin.android.healthcity_wonders.utils.DisplayUtils;
import com.belvalin.android.module.utils.LogUtil;

import java.io.File;
import java.net.URISyntaxException;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 地图界面
 */
public class MapFragment extends BaseFragment implements AMap.OnMarkerClickListener,EasyPermissions.PermissionCallbacks {
    /**
     * Argument keys written by newInstance and read by onCreate; the strings only have to match
     * between those two methods.
     */
    private static final String KEY_LATITUDE = "LATITUDE";
    private static final String KEY_LONGITUDE = "LONGTIUDE";
    private static final String KEY_HOSPITAL_NAME = "HOSNAME";
    @BindView(R.id.btn_driver)
    Button btnDriver;
    @BindView(R.id.btn_walk)
    Button btnWalk;
    @BindView(R.id.img_left)
    ImageView imgLeft;
    @BindView(R.id.ll_title)
    RelativeLayout llTitle;
    /**
     * Destination taken from the arguments; without arguments these stay 0 and null, and the
     * marker is placed at 0,0.
     */
    private double destLongitude;
    private double destLatitude;
    private String hospitalName;
    @BindView(R.id.map)
    MapView map;
    @BindView(R.id.txt_right)
    TextView txtRight;
    @BindView(R.id.txt_title)
    TextView txtTitle;
    /**
     * Map controller taken from the MapView; initMap compares it with map.getMap() so the camera
     * and listeners are set up only for a map it has not seen.
     */
    private AMap aMap;
    private MarkerOptions markerOptions;
    private Marker marker;
    /**
     * Destination as a LatLng, built in onCreateView and then read by initMap and
     * addHospitalMarker.
     */
    private LatLng position;

    /**
     * Message code for the location poll; removeMessages on success drops only messages with this
     * code.
     */
    private static int POLL_MESSAGE_WHAT = 0x126;
    private int pollIntervalMs = 50;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // A non-zero latitude counts as a fix: navigate once, cancel any other queued polls,
            // stop location updates. A zero latitude re-posts the same message after
            // pollIntervalMs, so polling goes on until a fix arrives or onDestroy clears the
            // queue.
            if (message.what == POLL_MESSAGE_WHAT) {
                if (latitude != 0) {  //定位获取成功
                    navigateWithAvailableMap();
                    handler.removeMessages(POLL_MESSAGE_WHAT);
                    stopLocation();
                } else {
                    handler.sendEmptyMessageDelayed(POLL_MESSAGE_WHAT, pollIntervalMs);
                }
            }
            return false;
        }
    });

    private void showMapAppChooser() {
        // The click index follows this array, so 0 opens the Amap route and any other index opens
        // the Baidu app route; the dialog is shown only when both apps are installed.
        final String[] items = {"高德地图", "百度地图"};
        new AlertDialog.Builder(getContext())
                .setTitle("选择地图应用")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == 0) {
                            openAmapRoute();
                        } else {
                            openBaiduAppRoute();
                        }
                    }
                })
                .show();
    }

    public MapFragment() {
    }


    /**
     * Passing the destination through an arguments Bundle lets it survive fragment re-creation,
     * which a constructor parameter would not.
     */
    public static MapFragment newInstance(double latitude, double longitude, String hospitalName) {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putDouble(KEY_LATITUDE, latitude);
        args.putDouble(KEY_LONGITUDE, longitude);
        args.putString(KEY_HOSPITAL_NAME, hospitalName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A package that has no launcher activity also counts as not installed, because the check
     * relies on a launch intent.
     */
    private boolean isAppInstalled(String packageName) {
        // An app counts as installed when the package manager knows it.
        return getContext().getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    /**
     * 显示标题栏
     */
    private void initTitleBar() {
        llTitle.setVisibility(View.VISIBLE);
        imgLeft.setVisibility(View.VISIBLE);
        txtTitle.setVisibility(View.VISIBLE);
        txtRight.setVisibility(View.VISIBLE);

        imgLeft.setImageDrawable(DisplayUtils.getTintedDrawable(R.drawable.arrow_right, R.color.white));
        txtTitle.setText("地图展示");
        txtRight.setText("导航");

        Resources res = AppApplication.getAppContext().getResources();
        llTitle.setBackgroundColor(res.getColor(R.color.colorPrimary));
        txtTitle.setTextColor(res.getColor(R.color.white));
        txtRight.setTextColor(res.getColor(R.color.white));

        // This replaces the listener ButterKnife set on imgLeft during bind, because a view holds
        // only one click listener. Both paths pop this page.
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop();
            }
        });
    }


    private void initMap() {
        // Runs once per map view (a view made again has a map of its own). position must be set
        // first, and onCreateView assigns it just before this call. Zoom 16 centres on the hospital.
        if (aMap != map.getMap()) {
            aMap = map.getMap();
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
            initMapListeners();
        }
    }

    /**
     * Registers this fragment for marker taps and adds the single hospital marker; reached only
     * through initMap once aMap is set.
     */
    private void initMapListeners() {
        aMap.setOnMarkerClickListener(this);

        addHospitalMarker();
    }




    /**
     * 添加医院标记
     */
    private void addHospitalMarker() {
        LogUtil.info("mapjwd",destLatitude+","+destLongitude);
        // Hue 0 gives the default red pin, and the info window is opened at once so the title and
        // hospital name show without a tap.
        markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(0.0F))
                .position(position)
                .draggable(true).title("地址：").snippet(hospitalName);
        marker = aMap.addMarker(markerOptions);
        marker.showInfoWindow();
    }


    /**
     * 跳转到高德/百度地图导航
     */
    private void navigateWithAvailableMap() {
        // Reached only once the inherited latitude is non-zero, because the web route uses the
        // current position as its start point.
        boolean hasAmapOnPhone = isAppInstalled("com.autonavi.minimap");
        boolean hasBaiduAppOnPhone = isAppInstalled("com.baidu.BaiduMap");
        if (hasAmapOnPhone && hasBaiduAppOnPhone) {
            //两个地图应用都有,显示选择列表
            showMapAppChooser();
        } else if (hasAmapOnPhone) {
            //只有高德地图应用
            openAmapRoute();
        } else if (hasBaiduAppOnPhone) {
            //只安装了百度地图
            openBaiduAppRoute();
        } else {
            //都没有,打开百度网页页面
            openBaiduWebRoute();
        }
    }

    /**
     * 使用百度web进行路径规划
     * http://api.map.baidu.com/direction
     */
    private void openBaiduWebRoute() {
        try {
            // Both points go through applyOffset with longitude first, and the URL writes element
            // 1 before element 0 of each result.
            double[] start = CoordinateTransform.applyOffset(longitude, latitude);
            double[] end = CoordinateTransform.applyOffset(destLongitude, destLatitude);
            StringBuffer url = new StringBuffer("http://api.map.baidu.com/direction?");
            url.append("origin=").append(start[1]).append(",").append(start[0]).append("&");
            url.append("destination=").append(end[1]).append(",").append(end[0]).append("&");
            url.append("mode=driving&region=");
            // city comes from the base class and fills the region parameter.
            url.append(city).append("&output=html").append("&src=").append(hospitalName);
            Intent intent = Intent.getIntent(url.toString());
            getContext().startActivity(intent);

        } catch (URISyntaxException e) {
            // A malformed URL only prints a stack trace, and no page opens.
            e.printStackTrace();
        }
    }

    /**
     * 使用百度App
     */
    private void openBaiduAppRoute() {
        // Only a destination is sent, offset the same way as in the web route, and the hospital
        // name follows after |name:.
        double[] offset = CoordinateTransform.applyOffset(destLongitude, destLatitude);
        StringBuilder url = new StringBuilder();
        url.append("intent://map/direction?");
        url.append("destination=").append("latlng:").append(offset[1]).append(",").append(offset[0]).append("|name:").append(hospitalName);
        url.append("&mode=driving&region=&src=");
        // The #Intent;...;end suffix makes Intent.getIntent build an intent with the bdapp scheme
        // that is aimed at the Baidu Maps package.
        url.append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
        try {
            Intent intent = Intent.getIntent(url.toString());
            getContext().startActivity(intent);
        } catch (URISyntaxException e) {
            Log.e("intent", e.getMessage());
        }
    }

    /**
     * 通过高德地图进行导航
     */
    private void openAmapRoute() {
        // Unlike the Baidu routes, destLatitude and destLongitude are sent raw without applyOffset,
        // and no start point is given.
        StringBuffer stringBuffer = new StringBuffer("androidamap://route?sourceApplication=").append("健康城市");
        // dev=0 and t=1 go to the Amap app as fixed values and do not depend on any state.
        stringBuffer.append("&dlat=").append(destLatitude)
                .append("&dlon=").append(destLongitude)
                .append("&dname=").append(hospitalName)
                .append("&dev=").append(0)
                .append("&t=").append(1);
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(stringBuffer.toString()));
        getContext().startActivity(intent);
    }


    /**
     * 模拟落地的效果
     */
    public void animateMarkerDrop(final Marker marker) {

        // Lifts the marker 100 pixels above its spot on screen, converts that point back to a
        // LatLng, then every 16 ms blends from there to the real position along a bounce curve
        // scaled to 1500 ms.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = aMap.getProjection();

        final LatLng markerLatLng = marker.getPosition();
        Point markerPoint = proj.toScreenLocation(markerLatLng);
        // A negative y offset moves the point up the screen.
        markerPoint.offset(0, -100);
        final LatLng startLatLng = proj.fromScreenLocation(markerPoint);

        final long duration = 1500;
        final Interpolator interpolator = new BounceInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Example: after 750 ms the input is 0.5; at t = 0 the marker sits at the lifted
                // point and at t = 1 on its real spot.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * markerLatLng.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * markerLatLng.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));

                // 动画未结束时继续下一帧
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }


    @Override
    @OnClick({R.id.img_left, R.id.txt_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_left:
                pop();
                break;
            case R.id.txt_right:
                // Each tap made while still waiting starts another poll chain; all of them are
                // cleared together once a fix arrives.
                if (latitude != 0) {
                    navigateWithAvailableMap();
                    stopLocation();
                } else {
                    handler.sendEmptyMessage(POLL_MESSAGE_WHAT);
                }
                break;

        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            destLatitude = getArguments().getDouble(KEY_LATITUDE);
            destLongitude = getArguments().getDouble(KEY_LONGITUDE);
            hospitalName = getArguments().getString(KEY_HOSPITAL_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        ButterKnife.bind(this, view);


        // The MapView must get onCreate before initMap calls getMap on it.
        map.onCreate(savedInstanceState);


        initTitleBar();
        position = new LatLng(destLatitude, destLongitude);
        initMap();//初始化地图

        requestLocationPermission();//请求定位权限
        return attachToSwipeBack(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        map.onDestroy();
        // Clears pending poll messages, so a late fix cannot start navigation after the fragment
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true marks the tap as handled, so the map does not run its own default marker
        // behaviour.
        if (aMap != null) {
            animateMarkerDrop(marker);
        }
        showShortToast(hospitalName);
        LogUtil.info("curLatitude", latitude + "");

        return true;
    }


    /**
     * onPause, onResume and onSaveInstanceState are forwarded so the MapView follows the
     * fragment's lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
        map.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        map.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        map.onSaveInstanceState(outState);
    }


}
