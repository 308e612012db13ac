/*
 * Turns route distances into display strings: metres or kilometres, and walking minutes at a fixed
 * speed. Builds floor and place labels from what the map engine reports, with the floor id as a
 * fallback. Also reads and clears the system clipboard's text.
 */
package com.quarovia.location.ipsmap.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.fenrovia.engine.MapController;
import com.fenrovia.engine.Region;

/**
 * Distance and time texts of a route, and the clipboard that carries share links.
 */
public class DistanceUtils {
    /** Walking speed in metres per second. */
    private static final double WALK_SPEED = 1.2;

    /**
     * Under 1000 the metre count is shown as it is, e.g. 999 gives "999米"; from 1000 upward it is
     * shown in kilometres with one decimal, e.g. 1550 gives "1.6公里".
     */
    public static String formatDistance(int metres) {
        if (metres < 1000) {
            return metres + "米";
        }
        return String.format(java.util.Locale.CHINA, "%.1f公里", metres / 1000.0);
    }

    /** Walking time for a distance in metres, e.g. 150 gives "3分钟". */
    public static String formatDuration(double metres) {
        // Seconds are metres divided by the speed, then divided by 60 and rounded, with a minimum
        // of 1. For example, 300 gives 250 s and 4.17, so "4分钟", and 30 gives 25 s and 0.42, which
        // rounds to 0 and is raised to "1分钟".
        long minutes = Math.max(1, Math.round(metres / WALK_SPEED / 60));
        return minutes + "分钟";
    }

    /** The floor as the engine describes it, or its id when it has no description. */
    public static String getFloorDisplay(MapController engine, String floorId) {
        String description = engine.getFloorDescription(floorId);
        return description == null || description.isEmpty() ? floorId : description;
    }

    /** The floor in brackets, appended to a place name, e.g. "(Lobby)". */
    public static String formatRouteText(MapController engine, String floorId) {
        return "(" + getFloorDisplay(engine, floorId) + ")";
    }

    /** Where the user is: the floor, then the region there if there is one, e.g. "Lobby Hall F1". */
    public static String getLocationName(MapController engine, String floorId) {
        // The region is whatever the engine currently reports and is not looked up from floorId.
        Region region = engine.getCurrentRegion();
        String floor = getFloorDisplay(engine, floorId);
        return region == null || region.name == null ? floor : floor + " " + region.name;
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    /** The clipboard's first text, or "" when there is none. */
    public static String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // A missing clip, an empty clip, or a first item with no text all give the same "".
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }

    public static void clearClipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the clip with an empty plain-text clip rather than removing it, so
        // getClipboardText then returns "".
        clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
    }
}
