/*
 * Loads map-genre data for one project from Parse and hands it to the attached RegionView in
 * display-ready form. loadGenres runs two independent background queries: one turns the project's
 * "hot" genres into GenreItem rows, the other groups the project's POIs into RegionGroup sections,
 * one per genre. loadGenreIcons builds the same kind of GenreItem rows for icon genres. Search
 * goes from loadSynonymRegions through queryRegionsByNames, which merges server POI hits with
 * matches from a caller-supplied cache. loadRegion lists one genre's regions, either from that
 * cache or from the server. Every result reaches the view only if it is still attached when the
 * callback runs.
 */
package com.quarovia.ipsmap.presenter;

import com.quarovia.ipsmap.base.BasePresenter;
import com.quarovia.ipsmap.presenter.view.RegionView;
import com.quarovia.location.ipsmap.model.bean.GenreItem;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.bean.RegionGroup;
import com.quarovia.location.ipsmap.model.entity.MappingProject;
import com.quarovia.location.ipsmap.model.entity.Poi;
import com.quarovia.location.ipsmap.model.entity.PoiGenre;
import com.quarovia.location.ipsmap.model.entity.Synonym;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class GenrePresenter extends BasePresenter<RegionView> {

    /**
     * Filled by both loadGenres and loadGenreIcons, and passed to the view as this same list
     * object, so each later load clears and refills the list the view already holds.
     */
    List<GenreItem> genreRegions = new ArrayList<>();
    /**
     * Rebuilt by the POI-grouping query in loadGenres; holds one RegionGroup per run of same-named
     * genres.
     */
    List<RegionGroup> genreGroups = new ArrayList<>();

    /**
     * Starts two background queries that finish in no fixed order. The view may get
     * showRegionPairs and showDistricts in either order, and with CACHE_THEN_NETWORK each may
     * arrive twice: once from cache, once from the network.
     */
    public void loadGenres(final String projectId) {
        ParseQuery query = ParseQuery.getQuery(MappingProject.class);
        // Fetches the project by objectId so its "genre" relation can be queried. The failure path
        // of this first callback goes to handleError and skips the hot-genre step.
        query.include("genre").orderByAscending("order").setLimit(1000).setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK).getInBackground(projectId, new GetCallback<MappingProject>() {
            @Override
            public void done(MappingProject mappingProject, ParseException e) {
                if (e != null) {
                    handleError(e);
                } else {
                    // Only genres flagged hot are listed, in ascending "order".
                    mappingProject.getGenre().getQuery().whereEqualTo("hot", true).orderByAscending("order").setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK).findInBackground(new FindCallback<PoiGenre>() {
                        @Override
                        public void done(List<PoiGenre> data, ParseException e) {
                            if (e != null) {
                                handleError(e);
                            } else {
                                // Clearing first keeps a second delivery (cache, then network)
                                // from appending duplicates.
                                genreRegions.clear();
                                // names stays index-aligned with genreRegions, one entry per
                                // genre, and both go to the view together.
                                List<String> names = new ArrayList<>();
                                for (PoiGenre genre : data) {
                                    names.add(genre.getName());
                                    GenreItem info = new GenreItem();
                                    info.setAddress(genre.getObjectId());
                                    info.setLabel(genre.getName());
                                    info.setCode(genre.getIconUrl());
                                    info.setTitle(genre.getType());
                                    info.setSummary(genre.getSubtype());
                                    info.setLevel(genre.getOrder());
                                    info.setEnabled(genre.getUseMap());
                                    genreRegions.add(info);
                                }
                                // The callback runs after the request returns, so the view may
                                // have detached in the meantime.
                                if (isViewAttached()) {
                                    getView().showRegionPairs(names, genreRegions);
                                }
                            }
                        }
                    });
                }
            }
        });

        ParseObject project = ParseObject.createWithoutData("MappingProject", projectId);
        // Limits POIs to this project and to POIs that have a genre. The grouping loop below reads
        // each POI's genre, so the included genre object must be present.
        ParseQuery regionQuery = ParseQuery.getQuery(Poi.class).whereEqualTo("project", project).whereNotEqualTo("genre", (Object) null);
        regionQuery.include("genre").setLimit(1000);

        // Excludes icon genres and explicitly hidden ones; a genre with no "visible" value still
        // passes because of whereNotEqualTo.
        ParseQuery innerQuery = ParseQuery.getQuery(PoiGenre.class).whereEqualTo("isIcon", false).whereNotEqualTo("visible", false);

        // Ordering by the genre pointer places POIs of one genre next to each other, which the
        // single-pass grouping below depends on. At most 1000 POIs are read.
        regionQuery.whereMatchesQuery("genre", innerQuery).orderByAscending("genre").setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK).findInBackground(new FindCallback<Poi>() {
            @Override
            public void done(List<Poi> data, ParseException e) {
                if (e != null) {
                    handleError(e);
                } else {
                    genreGroups.clear();
                    // results are ordered by genre, so consecutive POIs of the same genre form one group
                    if (data.size() > 0) {
                        // A new list is built per group, so each RegionGroup keeps its own
                        // regions.
                        List regions = new ArrayList<>();
                        Poi first = data.get(0);
                        PoiGenre genre = (PoiGenre) first.getGenre();
                        RegionGroup group = new RegionGroup();
                        group.setGroupName(genre.getName());
                        group.setLabel(genre.getIconUrl());
                        group.setSelected(genre.getUseMap());
                        group.setSortOrder(genre.getOrder());
                        group.setRemark(genre.getSubtype());
                        regions.add(new LocationRegionData(first.getName(), first.getFloor(), first.getLon(), first.getLat(), first.getOrder()));
                        for (int i = 1; i < data.size(); i++) {
                            Poi poi = data.get(i);
                            PoiGenre poiGenre = (PoiGenre) poi.getGenre();
                            // Groups are split by genre name, not objectId. For ordered genres A,
                            // A, B the POIs form two groups: [A, A] and [B].
                            if (genre.getName().equals(poiGenre.getName())) {
                                regions.add(new LocationRegionData(poi.getName(), poi.getFloor(), poi.getLon(), poi.getLat(), poi.getOrder()));
                            } else {
                                // Flushes the finished group, with its regions sorted by their
                                // natural order, before a new group starts for poiGenre.
                                Collections.sort(regions);
                                group.setRegions(regions);
                                genreGroups.add(group);
                                group = new RegionGroup();
                                group.setGroupName(poiGenre.getName());
                                group.setLabel(poiGenre.getIconUrl());
                                group.setSelected(poiGenre.getUseMap());
                                group.setSortOrder(poiGenre.getOrder());
                                group.setRemark(poiGenre.getSubtype());
                                regions = new ArrayList<>();
                                regions.add(new LocationRegionData(poi.getName(), poi.getFloor(), poi.getLon(), poi.getLat(), poi.getOrder()));
                                genre = poiGenre;
                            }
                        }
                        // The last group is never flushed inside the loop, so it is closed here.
                        // Without this step, the final genre would drop out.
                        Collections.sort(regions);
                        group.setRegions(regions);
                        genreGroups.add(group);
                        // Groups are re-sorted by RegionGroup's natural ordering, because the
                        // server order only follows the genre pointer.
                        Collections.sort(genreGroups);
                    }
                    if (isViewAttached()) {
                        getView().showDistricts(genreGroups);
                    }
                }
            }
        });
    }

    /**
     * Expands key into its synonym list, then searches POI names with it. The Synonym query has no
     * cache policy, so the callback runs once. subtype is passed through as the prefix shown with
     * the results, and cache is the local region list that is also searched.
     */
    public void loadSynonymRegions(final String projectId, final String key, final String subtype, final ArrayList<LocationRegionData> cache) {
        final List<String> synonyms = new ArrayList<>();
        ParseQuery query = ParseQuery.getQuery(Synonym.class).whereEqualTo("synonym", (Object) key);
        query.findInBackground(new FindCallback<Synonym>() {
            @Override
            public void done(List<Synonym> data, ParseException e) {
                if (e != null) {
                    handleError(e);
                } else {
                    if (data.size() > 0) {
                        // Only the first matching Synonym row is used; its "synonym" array
                        // supplies every search term.
                        JSONArray array = data.get(0).getJSONArray("synonym");
                        for (int i = 0; i < array.length(); i++) {
                            synonyms.add(array.optString(i));
                        }
                    }
                    // With no synonym row, or an empty array, the search falls back to the raw
                    // key.
                    if (synonyms.size() == 0) {
                        synonyms.add(key);
                    }
                    queryRegionsByNames(projectId, synonyms, subtype, cache);
                }
            }
        });
    }

    /**
     * Searches by every given name and returns server hits followed by matching entries from
     * regions. Returns without calling the view when the list is null or empty.
     */
    private void queryRegionsByNames(final String projectId, final List<String> synonyms, final String prefix, final ArrayList<LocationRegionData> regions) {
        if (synonyms == null || synonyms.size() == 0) {
            return;
        }
        // The first synonym becomes the title passed to showRegionDetail.
        final String key = synonyms.get(0);

        ParseObject project = ParseObject.createWithoutData("MappingProject", projectId);
        List<ParseQuery<Poi>> queries = new ArrayList<>();
        for (int i = 0; i < synonyms.size(); i++) {
            String name = synonyms.get(i);
            // whereContains is a case-sensitive substring match, so each name is tried as given,
            // upper-cased and lower-cased. "Cafe" would find "Cafe", "CAFE" and "cafe", but not
            // "cAfE".
            ParseQuery query1 = ParseQuery.getQuery(Poi.class).whereEqualTo("project", project).whereContains("name", name);
            ParseQuery query2 = ParseQuery.getQuery(Poi.class).whereEqualTo("project", project).whereContains("name", name.toUpperCase());
            ParseQuery query3 = ParseQuery.getQuery(Poi.class).whereEqualTo("project", project).whereContains("name", name.toLowerCase());

            queries.add(query1);
            queries.add(query2);
            queries.add(query3);
        }

        // The OR joins 3 subqueries per name, so two synonyms give 6 subqueries.
        ParseQuery mainQuery = ParseQuery.or(queries);

        mainQuery.orderByAscending("floor").findInBackground(new FindCallback<Poi>() {
            @Override
            public void done(List<Poi> data, ParseException e) {
                if (e != null) {
                    handleError(e);
                } else {
                    // A POI that both comes back from the server and sits in regions can appear
                    // twice, once from each source.
                    ArrayList<LocationRegionData> result = new ArrayList<>();
                    if (data.size() > 0) {
                        for (Poi poi : data) {
                            result.add(new LocationRegionData(poi.getName(), poi.getFloor(), poi.getLon(), poi.getLat()));
                        }
                    }
                    for (LocationRegionData region : regions) {
                        for (String name : synonyms) {
                            // Case-insensitive substring match against the synonyms, once per region.
                            // Server hits stay ahead of cache matches in result.
                            if (region.getName().toUpperCase().contains(name.toUpperCase())) {
                                result.add(region);
                                break;
                            }
                        }
                    }
                    if (isViewAttached()) {
                        getView().showRegionDetail(key, prefix, result);
                    }
                }
            }
        });
    }

    /**
     * Enabled genres (useMap) are resolved from the cache with no network call. Others are fetched
     * from the server by the genre's objectId.
     */
    public void loadRegion(String projectId, final GenreItem genre, ArrayList<LocationRegionData> cache) {
        if (genre.isEnabled()) {
            ArrayList<LocationRegionData> result = new ArrayList<>();
            for (LocationRegionData region : cache) {
                String regionType = region.getType();
                String regionSubtype = region.getSubtype();
                String genreType = genre.getTitle();
                String genreSubtype = genre.getSummary();
                // A region matches when its type equals the genre's title and either both subtypes
                // are equal, or the genre has no subtype at all. With title "Food" and summary
                // null, every "Food" region matches. With summary "Cafe", only regions whose
                // subtype is "Cafe" match. A null type on either side never matches.
                if (regionType != null && genreType != null && regionType.equals(genreType) && regionSubtype != null && genreSubtype != null && regionSubtype.equals(genreSubtype) || regionType != null && genreType != null && regionType.equals(genreType) && genreSubtype == null) {
                    result.add(region);
                }
            }
            if (isViewAttached()) {
                getView().showRegion(genre, result);
            }

        } else {
            ParseObject project = ParseObject.createWithoutData("MappingProject", projectId);
            // getAddress holds the genre's objectId, as set when the GenreItem rows were built, so
            // this pointer identifies the genre.
            ParseObject innerItem = ParseObject.createWithoutData("POIGenre", genre.getAddress());
            ParseQuery query = ParseQuery.getQuery(Poi.class).whereEqualTo("project", project).whereEqualTo("genre", innerItem);
            // Results are sorted by floor, then by name within a floor; at most 1000 are read.
            // With CACHE_THEN_NETWORK, showRegion may be called twice.
            query.addAscendingOrder("floor").addAscendingOrder("name").setLimit(1000).setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK).findInBackground(new FindCallback<Poi>() {
                @Override
                public void done(List<Poi> data, ParseException e) {
                    if (e != null) {
                        handleError(e);
                    } else {
                        ArrayList<LocationRegionData> regions = new ArrayList<>();
                        for (Poi poi : data) {
                            regions.add(new LocationRegionData(poi.getName(), poi.getFloor(), poi.getLon(), poi.getLat()));
                        }
                        if (isViewAttached()) {
                            getView().showRegion(genre, regions);
                        }
                    }
                }
            });
        }
    }

    /**
     * Works like the hot-genre half of loadGenres, but selects icon genres and reports them
     * through showRegions without a names list.
     */
    public void loadGenreIcons(String projectId) {
        ParseQuery query = ParseQuery.getQuery(MappingProject.class);
        query.include("genre").orderByAscending("order").setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK).getInBackground(projectId, new GetCallback<MappingProject>() {
            @Override
            public void done(MappingProject mappingProject, ParseException e) {
                if (e != null) {
                    handleError(e);
                } else {
                    // Keeps only genres with isIcon true that are not explicitly hidden, in
                    // ascending order, up to 1000.
                    mappingProject.getGenre().getQuery().whereEqualTo("isIcon", true).orderByAscending("order").whereNotEqualTo("visible", false).setLimit(1000).setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK).findInBackground(new FindCallback<PoiGenre>() {
                        @Override
                        public void done(List<PoiGenre> data, ParseException e) {
                            if (e != null) {
                                handleError(e);
                            } else {
                                // This shares genreRegions with loadGenres, so whichever callback
                                // runs last decides what the list holds.
                                genreRegions.clear();
                                for (PoiGenre genre : data) {
                                    GenreItem info = new GenreItem();
                                    info.setAddress(genre.getObjectId());
                                    info.setLabel(genre.getName());
                                    info.setCode(genre.getIconUrl());
                                    info.setTitle(genre.getType());
                                    info.setSummary(genre.getSubtype());
                                    info.setLevel(genre.getOrder());
                                    info.setEnabled(genre.getUseMap());
                                    genreRegions.add(info);
                                }
                                if (isViewAttached()) {
                                    getView().showRegions(genreRegions);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

}
