/*
 * Controls a search result bottom sheet. The constructor wires the list, its adapter and the two
 * toggle bars, sizes the sheet from the result count and leaves it hidden. Callers then attach a
 * state listener and call expand to show the sheet. The state callback keeps currentHeight and the
 * bars' visibility in step with the expanded and collapsed states. The bar click listeners and the
 * item listeners are all created with this panel.
 */
package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.adapter.RegionAdapter;
import com.quarovia.ipsmap.ui.item.ItemPositionListener;
import com.quarovia.ipsmap.ui.item.RegionSearchItemFactory;
import com.quarovia.ipsmap.ui.utils.FixLinearLayoutManager;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.utils.LogUtils;
import com.quarovia.location.ipsmap.utils.ScreenUtils;

import java.util.List;

/**
 * Wraps a BottomSheetBehavior-driven result list. It starts hidden, and its height is fixed from
 * the item count.
 */
public class SearchResultPanel {
    private Context context;
    private BottomSheetBehavior behavior;
    private View view;
    private RecyclerView recyclerView;
    private LinearLayout lineLayout;
    private LinearLayout moreLayout;
    /**
     * Height in pixels for the present state: expandedHeight when expanded and 40dp when
     * collapsed. Other states leave it as it was.
     */
    private int currentHeight;
    /**
     * Fixed at construction from the result count and never recomputed afterwards.
     */
    private int expandedHeight;
    RegionAdapter adapter;

    /**
     * The view must already carry CoordinatorLayout params with a BottomSheetBehavior, or
     * BottomSheetBehavior.from throws.
     */
    public SearchResultPanel(Context context, com.fenrovia.engine.MapController mapController, View view, List<LocationRegionData> ipsmapSearchList, String keyWords, ItemPositionListener listener, ItemPositionListener panelItemListener) {
        this.context = context;
        this.view = view;
        // The view must contain recyclerView, ll_line and ll_more, because the cast and listener
        // calls below use them directly.
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        this.lineLayout = (LinearLayout) view.findViewById(R.id.ll_line);
        this.moreLayout = (LinearLayout) view.findViewById(R.id.ll_more);
        this.lineLayout.setOnClickListener(HidePanelClickListener.create(this));
        this.moreLayout.setOnClickListener(ShowPanelClickListener.create(this));
        FixLinearLayoutManager layoutManager = new FixLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        // Child views go back to the recycler pool when the RecyclerView is detached from the
        // window.
        layoutManager.setRecycleChildrenOnDetach(true);
        this.recyclerView.setLayoutManager(layoutManager);
        // The first result starts selected. An empty list leaves nothing selected.
        if (ipsmapSearchList.size() > 0) {
            ipsmapSearchList.get(0).setSelected(true);
        }
        this.adapter = new RegionAdapter(ipsmapSearchList);
        RegionSearchItemFactory itemFactory = new RegionSearchItemFactory(context, mapController, keyWords);
        // Both item listeners share this same list instance with the adapter, so selection flags
        // set there appear on the next redraw.
        itemFactory.setClickListener(RegionSelectListener.create(this, listener, ipsmapSearchList));
        itemFactory.setListener(HidePanelSelectListener.create(this, panelItemListener));
        // This is the only factory, so it gets view type 0 and must match every result item, or
        // getItemViewType throws.
        this.adapter.addItemFactory(itemFactory);
        this.recyclerView.setAdapter(this.adapter);
        // At most three 80dp rows plus 20dp are shown. For example, 5 results give 260dp, 2 give
        // 180dp and 0 give 20dp.
        int size = ipsmapSearchList.size();
        if (size > 3) {
            size = 3;
        }
        this.expandedHeight = ScreenUtils.dpToPx(context, (size * 80) + 20);
        // Starts equal to the expanded height even though the sheet is hidden right after.
        this.currentHeight = this.expandedHeight;
        this.behavior = BottomSheetBehavior.from(view);
        // The panel starts hidden and GONE until expand() is called.
        hide();
        int padding = ScreenUtils.dpToPx(context, 16.0f);
        // New params are 16dp inset on each side. They must carry the same behavior again, or
        // replacing the params would detach it.
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(ScreenUtils.getScreenWidth(context) - (padding * 2), this.expandedHeight);
        // Width is the screen width minus 32dp. If 16dp is 48px, a 1080px-wide screen gives 1080 -
        // 96 = 984px.
        lp.setMargins(padding, 0, padding, 0);
        lp.setBehavior(this.behavior);
        view.setLayoutParams(lp);
    }

    public int getCurrentHeight() {
        return this.currentHeight;
    }

    /**
     * BottomSheetBehavior holds one callback, so each call replaces the earlier listener.
     */
    public void setStateListener(final StateChangeListener changeListener) {
        this.behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // An exception from the bar updates or from the listener is logged as a warning,
                // so it does not escape the sheet's state callback.
                try {
                    // Expanded: full height, "more" bar hidden, line bar shown. Collapsed: height
                    // becomes 40dp and the bars swap. Other states leave both unchanged but are
                    // still forwarded.
                    switch (newState) {
                        case BottomSheetBehavior.STATE_EXPANDED:
                            currentHeight = expandedHeight;
                            moreLayout.setVisibility(View.GONE);
                            lineLayout.setVisibility(View.VISIBLE);
                            break;
                        case BottomSheetBehavior.STATE_COLLAPSED:
                            currentHeight = ScreenUtils.dpToPx(context, 40.0f);
                            moreLayout.setVisibility(View.VISIBLE);
                            lineLayout.setVisibility(View.GONE);
                            break;
                    }
                    changeListener.onStateChange(newState);
                } catch (Exception e) {
                    LogUtils.warn("bottomSheet", e.toString());
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    public void expand() {
        if (this.behavior != null) {
            // The view is made VISIBLE before the state change, because hide() left it GONE.
            this.view.setVisibility(View.VISIBLE);
            // If a state listener has been set, its callback updates currentHeight and the bars
            // once the sheet reports STATE_EXPANDED.
            this.behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public void hide() {
        // Skipped when the sheet is already hidden, so repeated calls do not re-set the state.
        if (this.behavior != null && this.behavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            this.behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            // GONE is set in the same call, without waiting for the sheet to finish hiding.
            this.view.setVisibility(View.GONE);
        }
    }

    /**
     * Receives BottomSheetBehavior state constants such as STATE_EXPANDED and STATE_COLLAPSED.
     */
    public interface StateChangeListener {
        void onStateChange(int newState);
    }
}
