package com.quarovia.location.ipsmap.model.bean;

import com.quarovia.location.ipsmap.model.entity.MapData;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared holder of regions and targets.
 */
public class LocationRegionCache {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final LocationRegionCache instance = new LocationRegionCache();

    /**
     * Regions start empty, targets null until set; both are held by reference, not copied.
     */
    private ArrayList<LocationRegionData> regions = new ArrayList<>();
    private List<MapData> targets;

    public static LocationRegionCache getInstance() {
        return instance;
    }

    public void setRegions(ArrayList<LocationRegionData> regions) {
        this.regions = regions;
    }

    public void setTargets(List<MapData> targets) {
        this.targets = targets;
    }

    public ArrayList<LocationRegionData> getRegions() {
        return regions;
    }

    public List<MapData> getTargets() {
        return targets;
    }

    /**
     * Empties the shared list in place, so every holder of it sees it empty. Does nothing when no
     * list was set.
     */
    public void clearRegions() {
        if (regions != null)
            regions.clear();
    }
}
