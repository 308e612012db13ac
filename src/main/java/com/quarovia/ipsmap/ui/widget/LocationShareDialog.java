/*
 * Shows a popup at the top of the screen with a horizontal list of shared-location regions, a
 * count of active entries, a close icon and a share icon. The constructor marks the first region
 * as selected and remembers its id. updateRegions later replaces the list contents, recounts the
 * active entries, and keeps the selection on the same id or falls back to the first entry. show
 * and dismiss also change the status bar color, so the context must be an Activity.
 */
package com.quarovia.ipsmap.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarovia.ipsmap.IpsMap;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.adapter.RegionAdapter;
import com.quarovia.ipsmap.ui.item.ItemPositionListener;
import com.quarovia.ipsmap.ui.item.LocationShareItemFactory;
import com.quarovia.ipsmap.ui.utils.StatusBarUtils;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.utils.ScreenUtils;
import com.fenrovia.engine.MapController;

import java.util.List;

/**
 * 位置分享
 */

public class LocationShareDialog {
    private PopupWindow popup;
    private Context context;
    private View view;
    private TextView peopleText;
    private List<LocationRegionData> regions;
    private RecyclerView recyclerView;
    private RegionAdapter adapter;
    /**
     * Object id of the selected region. It stays empty when the list starts empty, until an update
     * brings entries.
     */
    private String selectedRegionId = "";

    public LocationShareDialog(Context context, MapController mapController, List<LocationRegionData> regions,
                               View.OnClickListener closeClickListener, View.OnClickListener shareClickListener, ItemPositionListener listener) {
        this.context = context;
        this.regions = regions;
        view = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_loc_share2, null);
        peopleText = (TextView) view.findViewById(R.id.tv_people);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        view.findViewById(R.id.iv_close).setOnClickListener(closeClickListener);
        view.findViewById(R.id.iv_share).setOnClickListener(shareClickListener);
        // The share icon is hidden when IpsMap has no share callback.
        if (IpsMap.getShareCallback() == null) {
            view.findViewById(R.id.iv_share).setVisibility(View.GONE);
        }
        int activeCount = 0;
        // Counts entries whose isActive is true; e.g. three regions with two active show 2 in the
        // people label.
        for (LocationRegionData data : regions) {
            if (data.isActive()) {
                activeCount++;
            }
        }
        peopleText.setText(context.getString(R.string.ipsmap_loc_share_people, activeCount));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        // Child views are recycled when the list detaches from the window.
        linearLayoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // An empty list or a null first entry leaves nothing selected.
        if (regions.size() > 0 && regions.get(0) != null) {
            selectedRegionId = regions.get(0).getObjectId();
            regions.get(0).setSelected(true);
        }
        adapter = new RegionAdapter(regions);
        LocationShareItemFactory factory = new LocationShareItemFactory(context, mapController);
        factory.setClickListener(listener);
        adapter.addItemFactory(factory);
        recyclerView.setAdapter(adapter);

        // The popup is full screen width, 130 dp high, and not focusable, so it does not take
        // input focus from the window below.
        popup = new PopupWindow(view, ScreenUtils.getScreenWidth(context), ScreenUtils.dpToPx(context, 130.0F), false);

        popup.setOutsideTouchable(false);
        popup.setAnimationStyle(R.style.IpsmapDialogTop);
    }

    public void dismiss() {
        if (popup == null || !popup.isShowing()) {
            return;
        }
        // The people label is emptied on close, and updateRegions sets it again.
        peopleText.setText("");
        popup.dismiss();
        StatusBarUtils.setStatusBarColor((Activity) context, context.getResources().getColor(R.color.ipsmap_colorPrimaryDark));
    }

    public void show(View view) {
        if (popup.isShowing()) {
            return;
        }
        popup.showAtLocation(view, Gravity.TOP, 0, 0);
        StatusBarUtils.setStatusBarColor((Activity) context, context.getResources().getColor(R.color.ipsmap_blackTranslucent));
    }


    public void updateRegions(List<LocationRegionData> regions) {
        // Returns early only when the popup is null, so the update runs even while the popup is
        // hidden.
        if (popup == null) {
            return;
        }
        // The list given to the constructor is emptied and refilled in place, so the caller's
        // original list object holds the new entries.
        this.regions.clear();
        this.regions.addAll(regions);
        int activeCount = 0;
        for (LocationRegionData data : this.regions) {
            if (data != null && data.isActive()) {
                activeCount++;
            }
        }
        peopleText.setText(context.getString(R.string.ipsmap_loc_share_people, activeCount));
        boolean contain = false;
        for (int i = 0; i < this.regions.size(); i++) {
            LocationRegionData data = this.regions.get(i);
            // The previous selection is kept when an entry with the same object id is still
            // present; e.g. with B selected and a new list of A and B, B is marked.
            if (selectedRegionId.equals(data.getObjectId())) {
                data.setSelected(true);
                contain = true;
                break;
            }
        }
        // If the id is gone, the first entry becomes selected and its id is remembered.
        if (!contain && this.regions.size() > 0) {
            selectedRegionId = this.regions.get(0).getObjectId();
            this.regions.get(0).setSelected(true);
        }
        adapter.setData(this.regions);
    }
}
