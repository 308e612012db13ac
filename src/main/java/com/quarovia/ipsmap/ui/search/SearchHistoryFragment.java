/*
 * Shows a region's genres as tags and the user's past search terms as a list, and turns a tap on
 * either into a presenter search. showRegionPairs supplies the tag labels and the genres together,
 * so a tag's position selects its GenreItem; history is stored by SearchHistoryUtil as a JSON
 * array of strings. On a non-empty result, showRegion or showRegionDetail hides the keyboard, sets
 * RESULT_OK with the fragment's type, and a posted runnable finishes the activity 500 ms later.
 * Removing a row or clearing the list writes the change back to storage.
 */
package com.quarovia.ipsmap.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.presenter.GenrePresenter;
import com.quarovia.ipsmap.presenter.view.RegionView;
import com.quarovia.ipsmap.ui.adapter.RegionAdapter;
import com.quarovia.ipsmap.ui.item.HistoryItemFactory;
import com.quarovia.ipsmap.ui.widget.TagContainerLayout;
import com.quarovia.ipsmap.ui.widget.TagContainerCallbacks;
import com.quarovia.location.ipsmap.model.bean.GenreItem;
import com.quarovia.location.ipsmap.model.bean.LocationRegionCache;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.bean.RegionGroup;
import com.quarovia.location.ipsmap.utils.AnalyticsTracker;
import com.quarovia.location.ipsmap.utils.InputMethodUtils;
import com.quarovia.location.ipsmap.utils.SearchHistoryUtil;
import com.quarovia.location.ipsmap.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchHistoryFragment extends com.quarovia.ipsmap.base.BaseFragment<GenrePresenter> implements  View.OnClickListener, RegionView {

    private TagContainerLayout tagContainer;
    private RecyclerView historyList;

    /**
     * Replaced wholesale by showRegionPairs; its indexes must line up with the tag labels passed
     * to tagContainer in the same call.
     */
    private List<GenreItem> genres;

    /**
     * Past search terms in stored order; removeHistory and the clear button change it and then
     * rewrite or clear the stored copy.
     */
    List<String> historyTags;
    RegionAdapter historyAdapter;

    private String type;

    ArrayList<LocationRegionData> regions;
    String regionId;

    public static SearchHistoryFragment newInstance(String id, String type){
        SearchHistoryFragment fragment = new SearchHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("type", type);

        fragment.setArguments(bundle);
        return fragment;
    }

    void finishAfterGenreResult() {
        activity.finish();
    }

    /**
     * An empty list is left alone; otherwise the term is removed, the adapter is told about that
     * single row, and the rest is saved as a JSON array, e.g. ["cafe","atm","gate"] becomes
     * ["cafe","gate"] after removing position 1.
     */
    void removeHistory(int position) {
        if (historyTags.size() > 0) {
            historyTags.remove(position);
            historyAdapter.notifyItemRemoved(position);
            // persist the remaining history
            SearchHistoryUtil.saveSearchHistory(context, new JSONArray(historyTags).toString());
        }
    }

    void finishAfterSearchResult() {
        activity.finish();
    }

    /**
     * Reruns the stored term as a synonym search labeled "Search History" over the cached regions;
     * nothing happens when the history is empty.
     */
    void searchHistory(int position) {
        if (historyTags.size() > 0) {
            presenter.loadSynonymRegions(regionId, historyTags.get(position), "Search History", regions);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ipsmap_fragment_search_history;
    }

    @Override
    protected void initView(Bundle bundle) {
        tagContainer = (TagContainerLayout) rootView.findViewById(R.id.tagcontainerLayout);
        historyList = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        rootView.findViewById(R.id.tv_clear).setOnClickListener(this);
        historyList.setLayoutManager(new LinearLayoutManager(context));

        regionId = getArguments().getString("id");
        type = getArguments().getString("type");

        // Can be null; the tag click handler checks this before it searches.
        regions = LocationRegionCache.getInstance().getRegions();

        tagContainer.setOnTagClickListener(new TagContainerCallbacks.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                // A tag tap searches only when cached regions exist, and the tap position picks
                // the GenreItem stored by showRegionPairs.
                if(regions != null && regions.size() > 0) {
                    presenter.loadRegion(regionId, genres.get(position), regions);
                }
            }

            @Override
            public void onTagCrossClick(int position, String text) {

            }

            @Override
            public void onTagLongClick(int position) {

            }
        });
    }

    @Override
    protected void initData() {
        genres = new ArrayList<>();
        historyTags = new ArrayList<>();
        historyAdapter = new RegionAdapter(historyTags);

        HistoryItemFactory historyItemFactory = new HistoryItemFactory(context);
        historyItemFactory.setClickListener(HistoryItemClickListener.create(this));
        historyItemFactory.setOnItemRemoveListener(HistoryItemRemoveListener.create(this));

        historyAdapter.addItemFactory(historyItemFactory);
        historyList.setAdapter(historyAdapter);

        // The genre request starts before the history is loaded; the tag row itself is filled only
        // through showRegionPairs.
        presenter.loadGenres(regionId);

        loadHistory();
    }

    @Override
    protected void initEvent() {

    }
    @Override
    public void showRegion(GenreItem genre, ArrayList<LocationRegionData> regions) {
        // Logged under "Search Hot" with the result count, zero included.
        AnalyticsTracker.trackSearch(genre.getLabel(), regions.size(), "Search Hot");


        if (regions.size() == 0){
            ToastUtils.show(R.string.ipsmap_no_result);
        }
        else{
            // The result is set now, and the close is deferred 500 ms through
            // ActivityFinishRunnable, posted on this thread's looper.
            InputMethodUtils.hideKeyboardFromActivity(activity);

            Intent intent = new Intent();
            intent.putExtra("result_search_content", genre.getLabel());
            intent.putExtra("result_search_result", regions);
            intent.putExtra("type", type);
            activity.setResult(Activity.RESULT_OK, intent);

            new Handler().postDelayed(ActivityFinishRunnable.create(this), 500);
        }
    }

    @Override
    public void showRegions(List<GenreItem> list) {

    }

    @Override
    public void showRegionPairs(List<String> tag, List<GenreItem> list) {
        // Keeps the given genre list as it is, pairing it by index with the tag labels.
        genres = list;
        tagContainer.setTags(tag);
    }

    @Override
    public void showRegionDetail(String name, String genre, ArrayList<LocationRegionData> regions) {
        // The genre argument fills the slot that other calls fill with a source label such as
        // "Search Hot".
        AnalyticsTracker.trackSearch(name, regions.size(), genre);


        if (regions.size() == 0){
            // The not-found toast puts the searched term into the message as a format argument.
            ToastUtils.show(getString(R.string.ipsmap_no_search_result, name));
        }
        else{
            InputMethodUtils.hideKeyboardFromActivity(activity);

            Intent intent = new Intent();
            intent.putExtra("result_search_content", name);
            intent.putExtra("result_search_result", regions);
            intent.putExtra("type", type);
            activity.setResult(Activity.RESULT_OK, intent);
            // Same delayed close as in showRegion, this time through ResultFinishRunnable.
            new Handler().postDelayed(ResultFinishRunnable.create(this), 500);
        }
    }

    @Override
    public void showDistricts(List<RegionGroup> list) {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_clear) {
            // The list on screen and the stored history are cleared together.
            historyTags.clear();
            historyAdapter.notifyDataSetChanged();
            SearchHistoryUtil.clearSearchHistory(context);
        }
    }

    /**
     * Rebuilds the term list from storage: a null or empty string leaves it empty, each array
     * element is read with optString, and malformed JSON is printed and also leaves the list
     * empty, because the JSONArray constructor throws before the loop.
     */
    public void loadHistory(){
        historyTags.clear();

        String historys = SearchHistoryUtil.getSearchHistory(context);
        if(!TextUtils.isEmpty(historys)) {
            try {
                JSONArray jsonArray = new JSONArray(historys);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String history = jsonArray.optString(i);
                    historyTags.add(history);
                }
                historyAdapter.notifyDataSetChanged();
            }
            catch (JSONException e){
                e.printStackTrace();
            }
        }
    }
}
