/*
 * Shows a pager of genres and a swipe-refreshable list of region groups for the region id it was
 * created with, and returns the user's pick to the hosting activity as a RESULT_OK intent before
 * finishing it. A refresh asks GenrePresenter for genres and genre icons; showRegions fills the
 * pager and showDistricts fills the list. A genre pick starts another presenter load whose outcome
 * is handled in showRegion, while a region tag or the my-location row returns at once. The type
 * argument goes into every result except the my-location one.
 */
package com.quarovia.ipsmap.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.presenter.GenrePresenter;
import com.quarovia.ipsmap.presenter.view.RegionView;
import com.quarovia.ipsmap.ui.adapter.RegionAdapter;
import com.quarovia.ipsmap.ui.item.RegionTagItemFactory;
import com.quarovia.ipsmap.ui.widget.WrapContentViewPager;
import com.quarovia.location.ipsmap.model.bean.GenreItem;
import com.quarovia.location.ipsmap.model.bean.LocationRegionCache;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.bean.RegionGroup;
import com.quarovia.location.ipsmap.utils.AnalyticsTracker;
import com.quarovia.location.ipsmap.utils.IpsException;
import com.quarovia.location.ipsmap.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchGenreFragment extends com.quarovia.ipsmap.base.BaseFragment<GenrePresenter> implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RegionView {

    private RecyclerView recyclerView;
    private LinearLayout myLocationLayout;
    private LinearLayout genreLayout;
    private LinearLayout indicatorLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private WrapContentViewPager viewPager;

    private com.quarovia.ipsmap.ui.adapter.GenrePagerAdapter genreAdapter;
    private RegionAdapter poiAdapter;
    private List<RegionGroup> poiItems;
    private List<GenreItem> genres;
    /**
     * Read from the arguments in initView and put under the "type" extra of region and genre
     * results; the value "target" hides the my-location row.
     */
    String type;

    /**
     * Shared region list from LocationRegionCache, read once in initView; it can be null, and it
     * is passed to the presenter on each genre pick.
     */
    ArrayList<LocationRegionData> regions;
    String regionId;

    public static SearchGenreFragment newInstance(String id, String type){
        SearchGenreFragment fragment = new SearchGenreFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    void selectRegion(LocationRegionData region) {

        // A direct region pick is always logged as one result.
        AnalyticsTracker.trackSearch(region.getName(), 1, "Search Poi");

        Intent intent = new Intent();
        intent.putExtra("result_select_region", region);
        intent.putExtra("type", type);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Nothing is returned to the activity here; this only starts a presenter load keyed by the
     * region id, the genre and the cached regions.
     */
    void selectGenre(GenreItem genre) {
        presenter.loadRegion(regionId, genre, regions);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ipsmap_fragment_search_genre;
    }

    @Override
    protected void initView(Bundle bundle) {
        myLocationLayout = (LinearLayout) rootView.findViewById(R.id.ll_my_loc);
        indicatorLayout = (LinearLayout) rootView.findViewById(R.id.indicators);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);
        viewPager = (WrapContentViewPager) rootView.findViewById(R.id.viewPager);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        genreLayout = (LinearLayout) rootView.findViewById(R.id.ll_genre);

        myLocationLayout.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        swipeRefreshLayout.setColorSchemeResources(R.color.ipsmap_colorAccent);
        // The spinner starts 20 px above the top edge and settles 150 px down, without scaling.
        swipeRefreshLayout.setProgressViewOffset(false, -20, 150);
        swipeRefreshLayout.setOnRefreshListener(this);

        regionId = getArguments().getString("id");
        type = getArguments().getString("type");

        regions = LocationRegionCache.getInstance().getRegions();

        // Without a cache the method shows a toast and returns early, leaving the my-location row
        // at its layout default.
        if(regions == null){
            ToastUtils.show(getString(R.string.ipsmap_get_locationdates_error));
            return;
        }
        if(type.equals("target")){
            myLocationLayout.setVisibility(View.GONE);
        }
        else{
            myLocationLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        genres = new ArrayList<>();
        genreAdapter = new com.quarovia.ipsmap.ui.adapter.GenrePagerAdapter(context);
        // showRegions clears and refills this same list object and then notifies the adapter, so
        // the field must not be replaced by a new list.
        genreAdapter.setData(genres, indicatorLayout);
        genreAdapter.setOnGenreClickListener(GenreSelectListener.create(this));
        viewPager.setAdapter(genreAdapter);
        viewPager.addOnPageChangeListener(genreAdapter);

        poiItems = new ArrayList<>();
        poiAdapter = new RegionAdapter(poiItems);

        // Region tags in the list report picks through RegionSelectListener, which calls
        // selectRegion.
        RegionTagItemFactory itemFactory = new RegionTagItemFactory(context, RegionSelectListener.create(this));

        poiAdapter.addItemFactory(itemFactory);
        recyclerView.setAdapter(poiAdapter);


        // The first load runs only after both adapters and their lists exist, because the results
        // are written into those lists.
        onRefresh();
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void showRegion(GenreItem genre, ArrayList<LocationRegionData> regions) {

        // The count is the number of regions found, so a zero result is logged too before the
        // empty case is handled.
        AnalyticsTracker.trackSearch(genre.getLabel(), regions.size(), "Search Genre");

        // With no regions the user stays here with a toast; otherwise the label, the regions and
        // the type go back and the activity finishes immediately.
        if (regions.size() == 0){
            ToastUtils.show(R.string.ipsmap_no_result);
        }
        else{
            Intent intent = new Intent();
            intent.putExtra("result_search_content", genre.getLabel());
            intent.putExtra("result_search_result", regions);
            intent.putExtra("type", type);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public void showRegions(List<GenreItem> list) {
        // Refills the pager's list in place; an empty list hides the whole genre section, and the
        // pager goes back to its first page.
        genres.clear();
        genres.addAll(list);

        if (genres.isEmpty()){
            genreLayout.setVisibility(View.GONE);
        }
        else{
            genreLayout.setVisibility(View.VISIBLE);
        }
        genreAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0);
    }

    @Override
    public void showRegionPairs(List<String> tag, List<GenreItem> list) {

    }

    @Override
    public void showRegionDetail(String name, String genre, ArrayList<LocationRegionData> regions) {

    }

    /**
     * Stops the pull-to-refresh spinner; this and onError are the only places in this class that
     * turn it off.
     */
    @Override
    public void showDistricts(List<RegionGroup> list) {
        swipeRefreshLayout.setRefreshing(false);
        poiItems.clear();
        poiItems.addAll(list);
        poiAdapter.notifyDataSetChanged();
    }


    @Override
    public void onError(IpsException e) {
        super.onError(e);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View view) {
        // The my-location choice sends no region: its "type" extra holds the marker
        // "result_select_my_location" instead of the fragment's type.
        if(view.getId() == R.id.ll_my_loc){
            Intent intent = new Intent();
            intent.putExtra("type", "result_select_my_location");
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Shows the spinner itself, so the first load from initData looks like a pull, then requests
     * genres and genre icons for the same region id.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        presenter.loadGenres(regionId);
        presenter.loadGenreIcons(regionId);
    }
}
