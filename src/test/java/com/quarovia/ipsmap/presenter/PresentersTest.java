/*
 * Runs each presenter against the demo map on the local Parse server, with one recording object
 * standing in for every view interface. A test attaches Views to a presenter, calls its load
 * methods, then polls LocalParse.await until the callbacks it expects have filled Views' fields,
 * because the answers arrive asynchronously. Assertions read those fields only after the wait. The
 * SDK is started before every test, and the last test checks the same wiring through BaseFragment,
 * which creates a fragment's presenter itself.
 */
package com.quarovia.ipsmap.presenter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.quarovia.ipsmap.base.BaseFragment;
import com.quarovia.ipsmap.presenter.view.CarCheckView;
import com.quarovia.ipsmap.presenter.view.ObjectView;
import com.quarovia.ipsmap.presenter.view.RegionView;
import com.quarovia.location.ipsmap.LocalParse;
import com.quarovia.location.ipsmap.model.bean.BackgroundData;
import com.quarovia.location.ipsmap.model.bean.GenreItem;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.bean.RegionGroup;
import com.quarovia.location.ipsmap.model.bean.TrackingRecord;
import com.quarovia.location.ipsmap.model.bean.UserSummary;
import com.quarovia.location.ipsmap.model.entity.LocationShare;
import com.quarovia.location.ipsmap.model.entity.Poi;
import com.quarovia.location.ipsmap.utils.IpsException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Each presenter against the demo building on the local Parse server. */
@RunWith(RobolectricTestRunner.class)
public class PresentersTest {
    /**
     * One recorder per test instance; a field that is still null means its callback has not been
     * called, which is what the awaits test.
     */
    private final Views views = new Views();

    @Before
    public void startSdk() {
        // Started before each test so that every presenter's queries have an SDK to go through.
        LocalParse.startSdk(LocalParse.APP_KEY, false);
    }

    @Test
    public void genrePresenterShowsHotGenresAndGroupsPoisByGenre() {
        GenrePresenter presenter = new GenrePresenter();
        presenter.attachView(views);
        presenter.loadGenres(LocalParse.MAP_ID);
        // loadGenres answers through two callbacks, showRegionPairs for hot names and genres and
        // showDistricts for places grouped by genre, so the wait needs both fields.
        LocalParse.await(() -> views.names != null && views.groups != null);

        assertEquals(Arrays.asList("卫生间", "门诊"), views.names);
        assertEquals("门诊", views.groups.get(0).getGroupName());
        // Regions keep the order shown within a group: the first group lists the internal clinic,
        // then the surgical one.
        assertEquals(Arrays.asList("内科门诊", "外科门诊"), names(views.groups.get(0).getRegions()));
        assertEquals("药房", views.groups.get(1).getGroupName());
        assertEquals(2, views.groups.size());

        // genres.get(1) is the second mined genre, which the assertion shows is the outpatient
        // one; with an empty cache list, loading it gives just the server's two clinics.
        presenter.loadRegion(LocalParse.MAP_ID, views.genres.get(1), new ArrayList<>());
        LocalParse.await(() -> views.region != null);
        assertEquals(Arrays.asList("内科门诊", "外科门诊"), names(views.region));
    }

    @Test
    public void synonymSearchListsServerHitsThenEachCachedRegionOnce() {
        GenrePresenter presenter = new GenrePresenter();
        presenter.attachView(views);
        ArrayList<LocationRegionData> cache = new ArrayList<>();
        // A cached place whose name contains the search word, on floor 1F.
        cache.add(new LocationRegionData("药房取药处", "1F"));
        presenter.loadSynonymRegions(LocalParse.MAP_ID, "取药", "target", cache);
        LocalParse.await(() -> views.region != null);

        // Server hits come first and cached places follow, so for 取药 the list is the server's 西药房
        // and then the cached 药房取药处.
        assertEquals(Arrays.asList("西药房", "药房取药处"), names(views.region));
    }

    @Test
    public void mappingPresenterReadsGroupsFloorsAndPhotos() throws Exception {
        MappingPresenter presenter = new MappingPresenter();
        presenter.attachView(views);
        presenter.loadGroupMembers(LocalParse.MAP_ID, "1234");
        presenter.loadBuildings("demo");
        ArrayList<TrackingRecord> floors = new ArrayList<>();
        presenter.loadFloors(floors, "demo", "示范医院");
        // The three loads run together and answer through showRecords, showSummaries and
        // showZones, so the wait needs all three.
        LocalParse.await(() -> views.shares != null && views.summaries != null && views.floors != null);

        // newest first: members that the map screen's test adds to the demo group come before the seeded two
        int n = views.shares.size();
        // Only the last two entries are checked, because earlier runs add members ahead of them:
        // with n entries, n-2 and n-1 are the two seeded members.
        assertEquals(Arrays.asList("李四", "张三"), Arrays.asList(views.shares.get(n - 2).getUserName(), views.shares.get(n - 1).getUserName()));
        assertEquals("电梯口", views.summaries.get(0).getNote());
        // loadFloors fills the list passed to it as well as calling showZones; this reads the list
        // passed in.
        assertEquals("1.lsr", floors.get(0).getObjectId());
        try (InputStream in = new URL(floors.get(0).getFile().getUrl()).openStream()) {
            // The floor record's file URL is opened directly and its text checked, proving the
            // file is stored and served.
            assertTrue(new String(readAll(in), "UTF-8").startsWith("demo floor 1"));
        }

        presenter.loadGroupMembers(LocalParse.MAP_ID, "9999");
        // A group code with no rows gives a toast rather than a view callback, so the wait polls
        // the latest toast.
        LocalParse.await(() -> "群号不存在".equals(ShadowToast.getTextOfLatestToast()));

        // loaded again: the cached answer, then the server's, each list the one photo once
        Views again = new Views();
        MappingPresenter second = new MappingPresenter();
        second.attachView(again);
        second.loadBuildings("demo");
        LocalParse.await(() -> again.summaryCalls == 2);
        // The list from the second call still holds a single photo, so the cached and server
        // answers are not stacked into duplicates.
        assertEquals(1, again.summaries.size());
    }

    @Test
    public void historyIsGroupedByDayAndAnEmptyFirstPageClearsIt() {
        LocationHistoryPresenter presenter = new LocationHistoryPresenter();
        presenter.attachView(views);
        presenter.loadLocations(LocalParse.MAP_ID, "dev-a");
        // The records of dev-a come back through showObjects as one flat list of day headers and
        // records.
        LocalParse.await(() -> views.objects != null);

        List<Object> items = views.objects;
        // Five items for two days, laid out as header, record, header, record, record; isLastOne
        // marks the final record of each day, items 1 and 4.
        assertEquals(5, items.size());
        assertTrue(items.get(0) instanceof String && items.get(2) instanceof String);
        assertTrue(((BackgroundData) items.get(1)).isLastOne() && ((BackgroundData) items.get(4)).isLastOne());

        // Reset so the wait below is satisfied by the second answer rather than the first.
        views.objects = null;
        presenter.loadLocations(LocalParse.MAP_ID, "no-such-device");
        LocalParse.await(() -> views.objects != null);
        // A device with no records still gets a callback, with an empty list, which clears the
        // view.
        assertEquals(0, views.objects.size());
    }

    @Test
    public void aFragmentGetsItsPresenterAndShowsAMissingMapAsNoResult() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GenreFragment fragment = new GenreFragment();
        fragment.setUserVisibleHint(true); // as a pager does before the view is made
        // commitNow attaches synchronously, so the view exists by the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // loadedIn is set only in lazyLoad, so a non-null value shows that the visible hint given
        // before the view existed still led to a load.
        assertTrue(fragment.loadedIn != null);

        // presenter was created by BaseFragment, not by the test; an unknown map id must end in
        // the no-result toast.
        fragment.presenter.loadGenreIcons("noSuchMap");
        LocalParse.await(() -> "没有找到结果".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A fragment on the genre presenter, as the search screen's fragments are. */
    public static class GenreFragment extends BaseFragment<GenrePresenter> implements RegionView {
        View loadedIn;
        /**
         * Records a view from the inflated layout, showing that rootView was ready when lazyLoad
         * ran.
         */
        @Override protected void lazyLoad() { loadedIn = rootView.findViewById(android.R.id.text1); }
        /**
         * A platform layout containing the text1 view that lazyLoad looks up.
         */
        @Override protected int getLayoutId() { return android.R.layout.simple_list_item_1; }
        @Override protected void initView(Bundle savedInstanceState) { }
        @Override protected void initData() { }
        @Override protected void initEvent() { }
        @Override public void showDistricts(List<RegionGroup> regions) { }
        @Override public void showRegions(List<GenreItem> list) { }
        @Override public void showRegion(GenreItem genre, ArrayList<LocationRegionData> list) { }
        @Override public void showRegionDetail(String key, String prefix, ArrayList<LocationRegionData> list) { }
        @Override public void showRegionPairs(List<String> list, List<GenreItem> mined) { }
    }

    /**
     * Region names in list order, for comparison against expected name lists.
     */
    private static List<String> names(List<LocationRegionData> regions) {
        List<String> names = new ArrayList<>();
        for (LocationRegionData region : regions) {
            names.add(region.getName());
        }
        return names;
    }

    /**
     * Reads the stream to its end in 4 KB chunks; read returns -1 at the end, which stops the
     * loop.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Keeps what the presenters hand to their views. */
    static class Views implements RegionView, CarCheckView, ObjectView {
        List<String> names;
        List<GenreItem> genres;
        List<RegionGroup> groups;
        List<LocationRegionData> region;
        List<LocationShare> shares;
        List<UserSummary> summaries;
        List<TrackingRecord> floors;
        List<Object> objects;
        /**
         * Counts showSummaries calls, since that method is called once for the cached answer and
         * again for the server's.
         */
        int summaryCalls;

        @Override public void showError(IpsException exception) { }
        @Override public void showDistricts(List<RegionGroup> regions) { groups = regions; }
        @Override public void showRegions(List<GenreItem> list) { genres = list; }
        @Override public void showRegion(GenreItem genre, ArrayList<LocationRegionData> list) { region = list; }
        @Override public void showRegionDetail(String key, String prefix, ArrayList<LocationRegionData> list) { region = list; }
        /**
         * Both outputs are kept: names for the assertions and the mined genres as input to
         * loadRegion.
         */
        @Override public void showRegionPairs(List<String> list, List<GenreItem> mined) { names = list; genres = mined; }
        @Override public void showRecords(String groupId, List<LocationShare> list) { shares = list; }
        @Override public void showCarCheck(Poi poi) { }
        @Override public void showCheckRecords(String groupId, List<LocationShare> list) { }
        @Override public void showCheckList(String id, ArrayList<LocationRegionData> list) { }
        @Override public void showZones(ArrayList<TrackingRecord> items) { floors = items; }
        @Override public void showSummaries(List<UserSummary> list) { summaries = list; summaryCalls++; }
        @Override public void showNames(List<String> names) { }
        @Override public void showObjects(List<Object> list) { objects = list; }
    }
}
