/*
 * Drives the search screen under Robolectric against the demo map and checks what the screen hands
 * back through its result intent. Each test opens the activity with a type extra and acts on the
 * search field, the voice button, the genre list or the history list. It then waits with
 * LocalParse.await until the screen finishes or a view appears, because answers arrive
 * asynchronously. The helpers share the activity field, so open must run before any other helper.
 * start empties the history store before every test, so each history assertion starts from
 * nothing.
 */
package com.quarovia.ipsmap.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.cloud.ui.RecognizerDialog;
import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.LocalParse;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.utils.SearchHistoryUtil;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search screen on the demo building of the local Parse server. */
@RunWith(RobolectricTestRunner.class)
public class IpsSearchActivityTest {
    /**
     * Read when the test instance is built; history reads and writes and the activity's intent all
     * go through this application.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private IpsSearchActivity activity;

    @Before
    public void start() {
        // Runs before each test so every screen opens with the SDK set to the demo app key,
        // outside debug mode.
        LocalParse.startSdk(LocalParse.APP_KEY, false);
        // Emptying history here lets the exact JSON assertions below, such as a one-entry array,
        // ignore earlier tests.
        SearchHistoryUtil.clearSearchHistory(app);
    }

    @Test
    public void textSearchOfASynonymReturnsTheMatchingPoisAndIsKept() {
        open("target");
        search("取药");
        // A successful text search closes the screen by itself, so finishing is the signal that
        // the result intent is ready.
        LocalParse.await(activity::isFinishing);

        Intent data = result();
        assertEquals("取药", data.getStringExtra("result_search_content"));
        assertEquals(Arrays.asList("西药房"), names(data.getParcelableArrayListExtra("result_search_result")));
        assertEquals("target", data.getStringExtra("type"));
        // History is stored as a JSON array string; after one search from an empty store it holds
        // only that query.
        assertEquals("[\"取药\"]", SearchHistoryUtil.getSearchHistory(app));
    }

    @Test
    public void emptyOrUnknownQueryKeepsTheScreenOpenWithItsToast() {
        open("start");
        // A blank query gives its toast at once with no await, while the unknown query below needs
        // the server's answer before its toast appears.
        search(" ");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        search("火星");
        LocalParse.await(() -> "没有找到“火星”".equals(ShadowToast.getTextOfLatestToast()));
        // Unlike a hit, a miss leaves the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void voiceSearchSearchesTheSpokenText() throws Exception {
        // Voice search runs here with storage and audio permissions granted up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
        open("start");
        activity.findViewById(R.id.iv_search).performClick();
        RecognizerDialog.getShowing().speak("外科门诊。");
        LocalParse.await(activity::isFinishing);

        Intent data = result();
        // The spoken text ends with a full stop that the search content lacks, so trailing
        // punctuation is gone before the search runs.
        assertEquals("外科门诊", data.getStringExtra("result_search_content"));
        assertEquals(Arrays.asList("外科门诊"), names(data.getParcelableArrayListExtra("result_search_result")));
        assertEquals("[\"外科门诊\"]", SearchHistoryUtil.getSearchHistory(app));
    }

    @Test
    public void genreGroupsListTheirPoisAndThePickedOneIsReturned() {
        open("target");
        View genres = activity.genreFragment.getView();
        View shown = shown(genres, "外科门诊");
        // For a target search the my-location row is hidden, while a start search can tap it, as
        // myLocationReturnsOnlyItsType does.
        assertEquals(View.GONE, genres.findViewById(R.id.ll_my_loc).getVisibility());

        click(shown);
        Intent data = result();
        // A picked genre entry comes back as one region under its own key, not as a search result
        // list.
        LocationRegionData poi = data.getParcelableExtra("result_select_region");
        assertEquals("外科门诊", poi.getName());
        assertEquals("target", data.getStringExtra("type"));
    }

    @Test
    public void myLocationReturnsOnlyItsType() {
        open("start");
        activity.genreFragment.getView().findViewById(R.id.ll_my_loc).performClick();

        Intent data = result();
        assertEquals("result_select_my_location", data.getStringExtra("type"));
        // My location carries no region; the type extra alone tells the caller what was picked.
        assertFalse(data.hasExtra("result_select_region"));
    }

    @Test
    public void historyShowsWithTheKeyboardAndItsEntrySearchesAgain() {
        SearchHistoryUtil.saveSearchHistory(app, "[\"内科门诊\"]");
        open("start");
        // History stays hidden until the keyboard opens, and the genre list hides when it does.
        assertTrue(activity.historyFragment.isHidden());
        keyboard(true);
        assertTrue(activity.genreFragment.isHidden());
        View history = activity.historyFragment.getView();
        View shown = shown(history, "内科门诊");

        click(shown);
        // The result intent is set as soon as the history search answers, but the screen does not
        // finish yet; the 500 ms of main-looper time below is what lets it finish.
        LocalParse.await(() -> shadowOf(activity).getResultIntent() != null);
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("内科门诊"), names(result().getParcelableArrayListExtra("result_search_result")));
        // Closing the keyboard hides history again, even after a result was set.
        keyboard(false);
        assertTrue(activity.historyFragment.isHidden());
    }

    @Test
    public void historyEntriesAreRemovedOneByOneAndClearedInTheStore() throws Exception {
        // An entry holding a comma and a space shows that entries stay whole in the JSON array and
        // are not split on commas.
        SearchHistoryUtil.saveSearchHistory(app, new JSONArray(Arrays.asList("内科门诊", "1F, 2F", "电梯")).toString());
        open("start");
        keyboard(true);
        View history = activity.historyFragment.getView();
        View shown = shown(history, "电梯");

        removeHistoryRow(shown);
        JSONArray kept = new JSONArray(SearchHistoryUtil.getSearchHistory(app));
        assertEquals(2, kept.length());
        // Removing 电梯, the last of three entries, leaves the comma entry intact at index 1.
        assertEquals("1F, 2F", kept.getString(1));
        // Rows are counted only after an explicit reload from the store.
        activity.historyFragment.loadHistory();
        assertEquals(2, rows(history));

        history.findViewById(R.id.tv_clear).performClick();
        // Clearing leaves an empty string in the store, not an empty JSON array.
        assertEquals("", SearchHistoryUtil.getSearchHistory(app));
        assertEquals(0, rows(history));
    }

    private void open(String type) {
        // setup() takes the activity through create, start and resume, so its fragments and views
        // exist on return; every call replaces the activity field.
        activity = Robolectric.buildActivity(IpsSearchActivity.class,
                IpsSearchActivity.createIntent(app, LocalParse.MAP_ID, type)).setup().get();
    }

    private void search(String text) {
        EditText field = activity.findViewById(R.id.et_search);
        field.setText(text);
        // Sends the search action that the keyboard's search key would send, which is what starts
        // the query.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The soft keyboard opens (covering the lower half of the window) or closes. */
    private void keyboard(boolean open) {
        View decor = activity.getWindow().getDecorView();
        // Opening sets the display height to half the decor height, for example 1280 becomes 640,
        // and closing restores it; the global-layout dispatch then lets the activity's layout
        // listeners react, and idling runs whatever they post.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(open ? decor.getHeight() / 2 : decor.getHeight());
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void removeHistoryRow(View row) {
        // Climbs from the matched text view to its first clickable ancestor, the row; one must
        // exist, or the climb fails at the top of the tree.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.tv_delete).performClick();
        // Idling runs any work the delete click posted before the store is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int rows(View history) {
        // Counts adapter items rather than laid-out children, so it follows the data even before
        // rows are laid out.
        return ((RecyclerView) history.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    private Intent result() {
        // Every caller expects RESULT_OK; a cancelled or unset result fails here before the intent
        // is read.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    static View shown(View root, String text) {
        // Polls until the text appears, then searches once more to return it, because the first
        // search's result is not kept.
        LocalParse.await(() -> find(root, text) != null);
        return find(root, text);
    }

    static void click(View view) {
        // Same climb as removeHistoryRow: the click goes to the nearest clickable view that holds
        // the text.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // Depth-first in pre-order, matching the whole text exactly; the first match wins, so a
        // duplicate label later in the tree is never returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Keeps list order, so comparisons against Arrays.asList check ordering too.
     */
    static List<String> names(List<LocationRegionData> regions) {
        List<String> names = new ArrayList<>();
        for (LocationRegionData region : regions) {
            names.add(region.getName());
        }
        return names;
    }
}
