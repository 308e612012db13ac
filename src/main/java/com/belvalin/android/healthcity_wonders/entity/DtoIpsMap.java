/*
 * Holds a map id and an optional target id taken from the page, and opens the indoor map either at
 * that target or without one.
 */
package com.belvalin.android.healthcity_wonders.entity;

import android.content.Context;
import android.text.TextUtils;

import com.quarovia.ipsmap.IpsMap;

/**
 * 室内地图：the page's toIpsmap params, {"mapId": "...", "targetId": "..."}.
 */
public class DtoIpsMap {
    private String mapId;
    private String targetId;

    /**
     * Opens the indoor map of mapId, with targetId as the place to go to when the page names one.
     */
    public void handle(Context context) {
        // TextUtils.isEmpty treats null and "" as no target. A blank " " counts as a target and
        // goes to openMap.
        if (TextUtils.isEmpty(targetId)) {
            IpsMap.openMapById(context, mapId);
        } else {
            IpsMap.openMap(context, mapId, targetId);
        }
    }
}
