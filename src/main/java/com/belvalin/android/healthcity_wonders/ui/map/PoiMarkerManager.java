/*
 * Puts one marker per PoiItem on the map and keeps them in step with the list: marker i stands for
 * pois[i], and each PoiItem is also attached to its marker as the marker's object. addMarkers must
 * run before indexOfMarker can find anything, and removeMarkers takes every marker off the map
 * again. zoomToFit moves the camera so that every point fits on screen.
 */
package com.belvalin.android.healthcity_wonders.ui.map;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;
import com.belvalin.android.healthcity_wonders.R;

import java.util.ArrayList;
import java.util.List;

public class PoiMarkerManager {
    private List<PoiItem> pois;
    private ArrayList<Marker> markers = new ArrayList<>();
    private Context context;
    private int[] icons;
    private AMap aMap;

    public PoiMarkerManager(AMap aMap,List<PoiItem> pois, Context context, int[] icons) {
        this.aMap=aMap;
        this.pois = pois;
        this.context = context;
        this.icons = icons;
    }

    /**
     * Grows a bounds box to include each point; zoomToFit calls it only when the list is
     * non-empty.
     */
    private LatLngBounds buildBounds() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (int i = 0; i < pois.size(); i++) {
            builder.include(new LatLng(pois.get(i).getLatLonPoint().getLatitude(),pois.get(i).getLatLonPoint().getLongitude()));
        }
        return builder.build();
    }

    private MarkerOptions buildMarkerOptions(int index) {
        return new MarkerOptions()
                .position(new LatLng(pois.get(index).getLatLonPoint().getLatitude(), pois.get(index).getLatLonPoint().getLongitude()))
                .title(titleAt(index))
                .snippet(snippetAt(index))
                .icon(iconAt(index));
    }

    /**
     * Linear search by equals; returns -1 for a marker this manager did not add, or for any marker
     * after removeMarkers.
     */
    public int indexOfMarker(Marker marker) {
        for (int i = 0; i < markers.size(); i++) {
            if (markers.get(i).equals(marker))
                return i;
        }
        return -1;
    }

    /**
     * Indexes below 10 use icons[i], and from 10 on every point shares one highlight image; for
     * example index 3 uses icons[3] and index 12 the shared image. The bitmap is decoded again on
     * each call.
     */
    protected BitmapDescriptor iconAt(int i) {
        return BitmapDescriptorFactory.fromBitmap(i < 10 ? BitmapFactory.decodeResource(context.getResources(), icons[i])
                : BitmapFactory.decodeResource(context.getResources(), R.drawable.marker_other_highlight));
    }

    protected String titleAt(int index) {
        return pois.get(index).getTitle();
    }

    /**
     * 添加所有marker(渲染并显示在地图上)
     */
    public void addMarkers() {
        // Nothing is removed first, so a second call adds another set of markers and doubles the
        // list.
        for (int i = 0; i < pois.size(); i++) {
            Marker marker = aMap.addMarker(buildMarkerOptions(i));
            marker.setObject(pois.get(i));
            markers.add(marker);
        }
    }


    protected String snippetAt(int index) {
        return pois.get(index).getSnippet();
    }

    /**
     * Takes each marker off the map, then empties the list so indexOfMarker returns -1.
     */
    public void removeMarkers() {
        for (Marker marker:markers){
            marker.remove();
        }
        markers.clear();
    }

    /**
     *
     * @param index index of marker
     * @return 对应位置的 PoiItem, 越界时返回 null
     */
    public PoiItem getPoi(int index) {
        if (index < 0 || index >= pois.size())  return null;
        return pois.get(index);
    }

    /**
     *最佳化视角
     */
    public void zoomToFit() {
        // Returns early when there are no points or no map; the 100 passed below is the padding in
        // pixels around the box.
        if (pois == null || pois.size() <= 0){
            return;
        }
        if (aMap == null){
            return;
        }
        LatLngBounds bounds = buildBounds();
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
    }


}
