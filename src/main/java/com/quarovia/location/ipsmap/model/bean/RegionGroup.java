/*
 * Bundles a named list of regions with a remark, a label and a selected flag, and orders groups by
 * sortOrder through compareTo.
 */
package com.quarovia.location.ipsmap.model.bean;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * Group of regions, sorted by sort order
 *
 */
public class RegionGroup implements Comparable {

    private String groupName;
    private String remark;
    /**
     * setRegions stores the given list reference; regions stays null until it is called.
     */
    private List<LocationRegionData> regions;
    private String label;
    /**
     * sortOrder starts at 0, so groups never given one compare as equal in sorting.
     */
    private int sortOrder = 0;
    private boolean selected;

    public RegionGroup() {
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int compareOrder(@NonNull RegionGroup o) {
        // Returns the difference of the sort orders. 2 against 7 gives -5, placing the first group
        // earlier; equal values give 0.
        return this.sortOrder - o.getSortOrder();
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRegions(List<LocationRegionData> regions) {
        this.regions = regions;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getLabel() {
        return label;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Casts the argument to RegionGroup, so any other type throws ClassCastException.
        return compareOrder((RegionGroup) o);
    }


    public List<LocationRegionData> getRegions() {
        return regions;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getRemark() {
        return remark;
    }
}
