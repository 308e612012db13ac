/*
 * Runs a search screen where the user types or speaks a place query, keeps a deduplicated JSON
 * search history, and hands a non-empty region result back to the caller. `createIntent` supplies
 * the id and type extras, which `initData` reads before it builds two stacked fragments and
 * registers the editor and keyboard listeners. Text submitted through `searchFromEditor`, or
 * speech passed to `searchSpokenText`, goes to `search`, which saves the history and then asks the
 * presenter for matching regions. The presenter answers through `showRegionDetail`, which either
 * shows a toast or finishes with the result, while `showHistoryOrGenres` switches which fragment
 * is visible.
 */
package com.quarovia.ipsmap.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.base.BaseFragment;
import com.quarovia.ipsmap.base.BasePresenterActivity;
import com.quarovia.ipsmap.presenter.GenrePresenter;
import com.quarovia.ipsmap.presenter.view.RegionView;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;
import com.quarovia.ipsmap.ui.search.SearchGenreFragment;
import com.quarovia.ipsmap.ui.search.SearchHistoryFragment;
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

public class IpsSearchActivity extends BasePresenterActivity<GenrePresenter> implements View.OnClickListener, RegionView {

    EditText etSearch;
    SearchGenreFragment genreFragment;
    SearchHistoryFragment historyFragment;
    private ImageView ivSearch;
    private String locationId;
    /**
     * Must be non-null, because `initData` calls `equals` on it directly.
     */
    private String searchType;
    /**
     * Taken from `LocationRegionCache` once in `initData`, and the same list is passed to every
     * presenter search.
     */
    private ArrayList<LocationRegionData> regionList;
    /**
     * Handle returned by the keyboard-visibility registration; `onDestroy` unregisters it.
     */
    private Unregistrar voiceRecognizer;

    /**
     * The keys "id" and "type" must match the ones `initData` reads back with `getStringExtra`.
     */
    protected static Intent createIntent(Context context, String id, String type) {
        Intent intent = new Intent(context, IpsSearchActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        return intent;
    }

    /**
     * Static helpers take the activity as a parameter and reach its package-visible fields such as
     * `etSearch` and the fragments.
     */
    static void searchSpokenText(IpsSearchActivity activity, String text) {
        activity.search(text, "Search Voice");
    }

    /**
     * Builds one transaction that shows one fragment and hides the other, so only one of history
     * or genres is visible afterwards; both fields must already be set by `initFragments`.
     */
    static void showHistoryOrGenres(IpsSearchActivity activity, boolean showHistory) {
        FragmentTransaction transaction;
        BaseFragment hidden;
        if (showHistory) {
            transaction = activity.getSupportFragmentManager().beginTransaction()
                    .show(activity.historyFragment);
            hidden = activity.genreFragment;
        } else {
            transaction = activity.getSupportFragmentManager().beginTransaction()
                    .show(activity.genreFragment);
            hidden = activity.historyFragment;
        }
        transaction.hide(hidden).commit();
    }

    static boolean searchFromEditor(IpsSearchActivity activity, TextView view, int actionId, KeyEvent event) {
        // 3 is the search IME action, 66 the enter key code
        if (actionId != 3 && (event == null || event.getKeyCode() != 66)) {
            // Returning false leaves other editor actions to default handling.
            return false;
        }
        String text = activity.etSearch.getText().toString();
        // Trimming makes input such as "   " count as empty, but the untrimmed text is what gets
        // searched and saved; true is returned in both branches, so the key event is consumed
        // either way.
        if (TextUtils.isEmpty(text.trim())) {
            ToastUtils.show(R.string.ipsmap_empty_search_content);
        } else {
            InputMethodUtils.hideKeyboardFromActivity(activity);
            activity.search(text, "Search Text");
        }
        return true;
    }

    /**
     * Parses the stored history string into a JSONArray, appends the query only if no entry is
     * exactly equal, writes the array back and reloads the history fragment. For example, stored
     * ["cafe"] with "cafe" stays unchanged, while "Cafe" is appended because the comparison is
     * case-sensitive. If the stored text is malformed JSON, the exception skips both the save and
     * the reload.
     */
    private void saveSearchHistory(String search) {
        String historySource = SearchHistoryUtil.getSearchHistory(context);
        try {
            JSONArray json = new JSONArray();
            if (!TextUtils.isEmpty(historySource)) {
                json = new JSONArray(historySource);
            }
            boolean isAdd = true;
            for (int i = 0; i < json.length(); i++) {
                if (json.optString(i).equals(search)) {
                    isAdd = false;
                    break;
                }
            }
            if (isAdd) {
                json.put(search);
            }
            SearchHistoryUtil.saveSearchHistory(context, json.toString());
            historyFragment.loadHistory();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void search(String text, String type) {
        // History is written before the presenter call, so queries that end with no results are
        // still recorded.
        saveSearchHistory(text);
        presenter.loadSynonymRegions(locationId, text, type, regionList);
    }

    private void initFragments(Bundle savedInstanceState) {
        FragmentTransaction transaction;
        // On recreation, the fragment manager has already restored the fragments added under the
        // tags "genre" and "history", so they are looked up rather than created again; both paths
        // end with genres shown and history hidden.
        if (savedInstanceState != null) {
            genreFragment = (SearchGenreFragment) getSupportFragmentManager()
                    .findFragmentByTag("genre");
            historyFragment = (SearchHistoryFragment) getSupportFragmentManager()
                    .findFragmentByTag("history");
            transaction = getSupportFragmentManager().beginTransaction()
                    .show(genreFragment);
        } else {
            genreFragment = SearchGenreFragment.newInstance(locationId, searchType);
            historyFragment = SearchHistoryFragment.newInstance(locationId, searchType);
            transaction = getSupportFragmentManager().beginTransaction()
                    .add(R.id.flContent, genreFragment, "genre")
                    .add(R.id.flContent, historyFragment, "history");
        }
        transaction.hide(historyFragment).commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ipsmap_activity_search;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ivSearch = (ImageView) findViewById(R.id.iv_search);
        etSearch = (EditText) findViewById(R.id.et_search);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        locationId = getIntent().getStringExtra("id");
        searchType = getIntent().getStringExtra("type");
        regionList = LocationRegionCache.getInstance().getRegions();
        initFragments(savedInstanceState);

        // A type of "target" gets the destination hint; any other type gets the starting-point
        // hint.
        if (searchType.equals("target")) {
            etSearch.setHint(R.string.ipsmap_destination);
        } else {
            etSearch.setHint(R.string.ipsmap_starting_point);
        }
        etSearch.setOnEditorActionListener(SearchEditorActionListener.create(this));

        voiceRecognizer = KeyboardVisibilityEvent.registerEventListener(this, KeyboardVisibilityListener.create(this));
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void showRegion(GenreItem genre, ArrayList<LocationRegionData> regions) {

    }

    @Override
    public void showRegionDetail(String search, String type,
                                 ArrayList<LocationRegionData> regions) {
        // The analytics event is sent with the result count before the zero check, so empty
        // searches are tracked as well.
        AnalyticsTracker.trackSearch(search, regions.size(), type);
        // With no regions the screen stays open and a toast names the query; otherwise the query,
        // the regions and `searchType` go back as RESULT_OK and the activity closes.
        if (regions.size() == 0) {
            ToastUtils.show(getString(R.string.ipsmap_no_search_result, search));
        } else {
            Intent intent = new Intent();
            intent.putExtra("result_search_content", search);
            intent.putExtra("result_search_result", regions);
            intent.putExtra("type", searchType);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void showRegions(List<GenreItem> regions) {

    }

    @Override
    public void showRegionPairs(List<String> vendors, List<GenreItem> regions) {

    }

    @Override
    public void showDistricts(List<RegionGroup> districts) {

    }

    @Override
    public void onStorageGranted() {
        // Starts voice input with a listener built around this activity.
        startVoiceInput(SpeechSearchListener.create(this));
    }

    @Override
    public void finish() {
        super.finish();
        // The keyboard is hidden after `super.finish()` on every exit path, including the back
        // button and a successful search.
        InputMethodUtils.hideKeyboardFromActivity(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.iv_search) {
            String[] permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.RECORD_AUDIO
            };
            // If the permissions are already held, voice input starts at once; otherwise they are
            // requested with request code 2, which the permission-result handling must use to
            // match this request.
            if (hasPermissions(permissions)) {
                onStorageGranted();
            } else {
                requestPermissionsIfNeeded(2, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The field stays null if `initData` never reached the registration, hence the check
        // before unregistering.
        if (voiceRecognizer != null) {
            voiceRecognizer.unregister();
        }
        super.onDestroy();
    }
}
