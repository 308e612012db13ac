/*
 * Runs Parse background queries for building photos, POI search, location-share groups and floor
 * files, and passes the results to the attached CarCheckView. Each public method starts its own
 * query, and results reach the view only if it is still attached when the callback runs. Search
 * goes from loadSynonyms through queryRegionsByNames, which combines server POI hits with entries
 * from the shared LocationRegionCache. The group methods read LocationShare rows and differ in
 * their filters and in how they report errors: some only print and show a toast instead of calling
 * handleError.
 */
package com.quarovia.ipsmap.presenter;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.base.BasePresenter;
import com.quarovia.ipsmap.presenter.view.CarCheckView;
import com.quarovia.ipsmap.ui.widget.LoadingDialog;
import com.quarovia.location.ipsmap.model.bean.LocationRegionCache;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.bean.TrackingRecord;
import com.quarovia.location.ipsmap.model.bean.UserSummary;
import com.quarovia.location.ipsmap.model.entity.AndroidLsr;
import com.quarovia.location.ipsmap.model.entity.LocationShare;
import com.quarovia.location.ipsmap.model.entity.NavigationPhoto;
import com.quarovia.location.ipsmap.model.entity.Poi;
import com.quarovia.location.ipsmap.model.entity.Synonym;
import com.quarovia.location.ipsmap.utils.DateUtils;
import com.quarovia.location.ipsmap.utils.ToastUtils;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class MappingPresenter extends BasePresenter<CarCheckView> {

    /**
     * Lists the NavigationPhoto rows for one building, up to 1000, as UserSummary entries.
     */
    public void loadBuildings(String parentId) {
        final List<UserSummary> summaries = new ArrayList<>();

        ParseQuery.getQuery(NavigationPhoto.class).setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK).whereEqualTo("buildingId", (Object) parentId).setLimit(1000).findInBackground(new FindCallback<NavigationPhoto>() {
            @Override
            public void done(List<NavigationPhoto> data, ParseException e) {
                if (e != null) {
                    handleError(e);
                } else {
                    // CACHE_THEN_NETWORK can deliver twice; each delivery replaces the list.
                    summaries.clear();
                    for (int i = 0; i < data.size(); i++) {
                        UserSummary summary = new UserSummary();
                        NavigationPhoto record = data.get(i);
                        // The photo fields are copied into UserSummary slots exactly as written
                        // here, so the view reads the url as the user name and the building id as
                        // the avatar.
                        summary.setUserName(record.getUrl());
                        summary.setAvatar(record.getBuildingId());
                        summary.setNote(record.getComment());
                        summary.setUserId(record.getObjectId());
                        summary.setCount(record.getSelfId());
                        summaries.add(summary);
                    }
                    if (isViewAttached()) {
                        getView().showSummaries(summaries);
                    }
                }
            }

        });
    }

    /**
     * Looks up key's synonym list and then searches with it. If there is no Synonym row, or its
     * array is empty, the raw key is the only term.
     */
    public void loadSynonyms(final String projectId, final String key) {
        final List<String> synonyms = new ArrayList<>();

        ParseQuery.getQuery(Synonym.class).whereEqualTo("synonym", (Object) key).findInBackground(new FindCallback<Synonym>() {
            @Override
            public void done(List<Synonym> data, ParseException e) {
                if (e != null) {
                    handleError(e);
                } else {//同义词

                    if (data.size() > 0) {
                        Synonym synonym = data.get(0);
                        JSONArray array = synonym.getJSONArray("synonym");
                        for (int i = 0; i < array.length(); i++) {
                            synonyms.add(array.optString(i));
                        }
                    }
                    if (synonyms.size() == 0) {
                        synonyms.add(key);
                    }
                    queryRegionsByNames(projectId, synonyms);
                }
            }
        });
    }

    /**
     * Unlike the GenrePresenter search, the server query here uses only the first synonym, while
     * cache matching uses all of them. With ["Cafe", "Coffee"], the server finds names containing
     * "Cafe", but cached "Coffee Bar" is still included.
     */
    private void queryRegionsByNames(final String projectId, final List<String> synonyms) {
        if (synonyms == null || synonyms.size() == 0) {
            return;
        }
        final String key = synonyms.get(0);

        // The region list is read from the shared cache when the query starts, not when the
        // callback runs.
        final ArrayList<LocationRegionData> regions = LocationRegionCache.getInstance().getRegions();
        ParseObject project = ParseObject.createWithoutData("MappingProject", projectId);
        // whereContains is case-sensitive, so the key is tried as given, upper-cased and
        // lower-cased, joined by OR.
        ParseQuery query1 = ParseQuery.getQuery(Poi.class).whereEqualTo("project", project).whereContains("name", key);
        ParseQuery query2 = ParseQuery.getQuery(Poi.class).whereEqualTo("project", project).whereContains("name", key.toUpperCase());
        ParseQuery query3 = ParseQuery.getQuery(Poi.class).whereEqualTo("project", project).whereContains("name", key.toLowerCase());
        List<ParseQuery<Poi>> queries = new ArrayList<>();
        queries.add(query1);
        queries.add(query2);
        queries.add(query3);
        ParseQuery mainQuery = ParseQuery.or(queries);

        mainQuery.orderByAscending("floor").findInBackground(new FindCallback<Poi>() {

            @Override
            public void done(List<Poi> data, ParseException e) {
                if (e != null) {
                    handleError(e);
                } else {
                    ArrayList<LocationRegionData> cache = new ArrayList<>();

                    if (data.size() > 0) {
                        for (Poi poi : data) {
                            LocationRegionData region = new LocationRegionData(poi.getName(), poi.getFloor(), poi.getLon(), poi.getLat());
                            cache.add(region);
                        }
                    }
                    // Each cached region is added at most once, after every server hit. A region
                    // the server also returned can appear twice.
                    for (LocationRegionData region : regions) {
                        for (String name : synonyms) {
                            if (region.getName().toUpperCase().contains(name.toUpperCase())) {
                                cache.add(region);
                                break;
                            }
                        }
                    }
                    if (isViewAttached()) {
                        getView().showCheckList(key, cache);
                    }
                }
            }
        });
    }

    /**
     * Finds the first POI in the project whose "link" equals the given value, on the lowest floor
     * first, while a loading dialog is shown.
     */
    public void loadPoi(String projectId, String link, final LoadingDialog dialog) {
        dialog.show();
        ParseObject project = ParseObject.createWithoutData("MappingProject", projectId);
        ParseQuery query = ParseQuery.getQuery(Poi.class).whereEqualTo("project", project);
        query.whereEqualTo("link", (Object) link).orderByAscending("floor").getFirstInBackground(new GetCallback<Poi>() {
            @Override
            public void done(Poi object, ParseException e) {
                // The dialog is dismissed before the error check, so it closes on both the success
                // and the failure path.
                dialog.dismiss();
                if (e != null) {
                    handleError(e);
                } else {
                    if (isViewAttached()) {
                        getView().showCarCheck(object);
                    }
                }
            }
        });
    }

    /**
     * Only reads data; it does not modify anything. It loads the not-yet-quit LocationShare rows
     * for groupId, newest update first, and passes them to showCheckRecords.
     */
    public void quitGroup(String projectId, final String groupId, final boolean delete) {
        ParseObject project = ParseObject.createWithoutData("MappingProject", projectId);
        ParseQuery query = ParseQuery.getQuery(LocationShare.class).whereEqualTo("project", project);
        query.whereNotEqualTo("isQuit", true).whereEqualTo("groupId", (Object) groupId).orderByDescending("updatedAt").findInBackground(new FindCallback<LocationShare>() {
            @Override
            public void done(List<LocationShare> data, ParseException e) {
                if (e != null) {
                    e.printStackTrace();
                    // A failed query shows the wrong-group message only when delete is true;
                    // otherwise the failure is only printed.
                    if (delete) {
                        ToastUtils.show(R.string.ipsmap_wrong_groupId);
                    }
                } else {
                    if (isViewAttached()) {
                        getView().showCheckRecords(groupId, data);
                    }
                }
            }
        });
    }

    /**
     * Collects the groupId of each owner row updated after a cutoff one day back from now. If an
     * owner has several rows for the same group, the id appears more than once.
     */
    public void loadOwnedGroups(String projectId) {
        final List<String> groupIds = new ArrayList<>();
        ParseObject project = ParseObject.createWithoutData("MappingProject", projectId);
        ParseQuery query = ParseQuery.getQuery(LocationShare.class).whereEqualTo("project", project);
        query.whereEqualTo("owner", true).whereGreaterThan("updatedAt", DateUtils.addDays(new Date(), -1)).findInBackground(new FindCallback<LocationShare>() {
            @Override
            public void done(List<LocationShare> data, ParseException e) {
                if (e != null) {
                    handleError(e);
                } else {
                    for (LocationShare share : data) {
                        groupIds.add(share.getGroupId());
                    }
                    if (isViewAttached()) {
                        getView().showNames(groupIds);
                    }
                }
            }
        });
    }

    /**
     * Loads a group's LocationShare rows, newest first. It reports a query error, no rows, or a
     * full group with a toast instead of calling the view.
     */
    public void loadGroupMembers(String projectId, final String groupId) {
        ParseObject project = ParseObject.createWithoutData("MappingProject", projectId);
        ParseQuery query = ParseQuery.getQuery(LocationShare.class).whereEqualTo("project", project);
        query.whereEqualTo("groupId", (Object) groupId).orderByDescending("createdAt").findInBackground(new FindCallback<LocationShare>() {
            @Override
            public void done(List<LocationShare> data, ParseException e) {
                if (e != null) {
                    e.printStackTrace();
                    ToastUtils.show(R.string.ipsmap_wrong_groupId);
                } else if (data.size() == 0) {
                    ToastUtils.show(R.string.ipsmap_wrong_groupId);
                } else if (data.size() >= 9) {
                    ToastUtils.show("群已经满了");
                } else {
                    if (isViewAttached()) {
                        getView().showRecords(groupId, data);
                    }
                }
            }
        });
    }

    /**
     * Fills the caller's floors list in place with one TrackingRecord per AndroidLsr row of the
     * building, oldest update first, up to 1000. The view receives that same list.
     */
    public void loadFloors(final ArrayList<TrackingRecord> floors, String parentId, final String buildingName) {
        ParseQuery.getQuery(AndroidLsr.class).orderByAscending("updatedAt").whereEqualTo("buildingId", (Object) parentId).setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK).setLimit(1000).findInBackground(new FindCallback<AndroidLsr>() {
            @Override
            public void done(List<AndroidLsr> data, ParseException e) {
                if (e != null) {
                    handleError(e);
                } else {
                    // CACHE_THEN_NETWORK may call back twice, and the caller's list is emptied
                    // each time so entries are not doubled.
                    floors.clear();
                    for (int i = 0; i < data.size(); i++) {
                        AndroidLsr lsr = data.get(i);
                        TrackingRecord record = new TrackingRecord();
                        record.setName(buildingName);
                        // Each record takes the building name from the argument and gets the lsr's
                        // name as its objectId and the lsr's updatedAt as its createdAt.
                        record.setObjectId(lsr.getName());
                        record.setCreatedAt(lsr.getUpdatedAt());
                        record.setFile(lsr.getFile());
                        floors.add(record);
                    }
                    if (isViewAttached()) {
                        getView().showZones(floors);
                    }
                }
            }
        });
    }
}
