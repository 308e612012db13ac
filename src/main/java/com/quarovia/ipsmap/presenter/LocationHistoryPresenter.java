/*
 * Loads a device's location history for one project from Parse, page by page in order of entry
 * time, and turns it into a sectioned list. loadLocations queries the page given by pageIndex.
 * QueryCallback converts the rows and calls buildSections, which appends them to locations (after
 * clearing on page 1) and rebuilds items with date headers.
 */
package com.quarovia.ipsmap.presenter;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import com.quarovia.ipsmap.base.BasePresenter;
import com.quarovia.ipsmap.presenter.view.ObjectView;
import com.quarovia.location.ipsmap.model.bean.BackgroundData;
import com.quarovia.location.ipsmap.model.entity.Background;
import com.quarovia.location.ipsmap.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationHistoryPresenter extends BasePresenter<ObjectView> {
    /**
     * Page numbers start at 1: page 1 replaces the accumulated list, and later pages append to it.
     */
    private int pageIndex = 1;
    private int pageSize = 30;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    // Parse object list (raw data)
    private List<BackgroundData> locations = new ArrayList<>();

    // List of Object & String (time) mixed, so that each section is populated
    List<Object> items = new ArrayList<>();

    /**
     * Example: entries on dates A, A, B produce items [A, loc0, loc1, B, loc2], and loc1 and loc2
     * are flagged lastOne as the final entries of their sections.
     */
    void buildSections(List<BackgroundData> page) {
        if (this.pageIndex == 1) {
            this.locations.clear();
        }
        this.locations.addAll(page);

        // The whole list is rebuilt, so every lastOne flag is reset; an entry that ended the
        // earlier list may now have entries after it.
        for (int i = 0; i < this.locations.size(); i++) {
            this.locations.get(i).setLastOne(false);
        }

        items.clear();
        if (this.locations.size() > 0) {
            BackgroundData first = this.locations.get(0);
            items.add(DateUtils.formatDate(first.getEnterAt()));
            if (this.locations.size() == 1) {
                first.setLastOne(true);
            }
            items.add(first);

            for (int i = 0; i < this.locations.size() - 1; i++) {
                BackgroundData prev = this.locations.get(i);
                BackgroundData next = this.locations.get(i + 1);

                String prevSection = DateUtils.formatDate(prev.getEnterAt());
                String nextSection = DateUtils.formatDate(next.getEnterAt());

                if (!prevSection.equals(nextSection)) {
                    if (items.size() > 1) {
                        prev.setLastOne(true);
                        items.set(items.size() - 1, prev);
                    }
                    items.add(nextSection);
                }

                if (i + 1 == this.locations.size() - 1) {
                    next.setLastOne(true);
                }
                items.add(next);
            }
        }
    }

    /**
     * More pages are reported only when every loaded page was full. With pageSize 30 and pageIndex
     * 2, 60 entries gives true and 45 gives false; an empty list gives false.
     */
    public boolean hasMore() {
        int size = this.locations.size();
        return size != 0 && size == (pageSize * pageIndex);
    }

    /**
     * The skip is pageSize*(pageIndex-1), so pageIndex 3 skips 60 rows. The query runs
     * asynchronously, and QueryCallback fills the empty results list.
     */
    public void loadLocations(String project, String deviceId) {
        final List<BackgroundData> results = new ArrayList<>();

        ParseQuery<Background> query = ParseQuery
                .getQuery(Background.class)
                .whereEqualTo("project", ParseObject.createWithoutData("MappingProject", project))
                .whereEqualTo("deviceId", (Object) deviceId)
                .orderByAscending("enterAt")
                .setLimit(pageSize)
                .setSkip(pageSize * (pageIndex - 1));

        query.findInBackground(QueryCallback.create(this, results));
    }
}
