/*
 * Renders LocationRegionData as a search result row with name, building and floor, distance,
 * badges and a navigation area. bind derives every shown value from the bean and the map engine on
 * each reuse, while initListeners wires two click paths once per holder: the navigation area
 * reports to the listener from setListener, and the row background reports to the inherited
 * clickListener. Both listeners are read when a holder is created, so they must be set before rows
 * are built.
 */
package com.quarovia.ipsmap.ui.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarovia.location.ipsmap.IpsMapSdk;
import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.utils.DistanceUtils;

public class RegionSearchItemFactory extends ItemFactory{
    /**
     * Both constants are read from IpsMapSdk.context when the class first loads, so that context
     * must already be set, or class initialisation fails with a NullPointerException.
     */
    public static final String START_GO_TEXT = IpsMapSdk.context.getString(R.string.ipsmap_start_go);
    public static final String GO_THIS_TEXT = IpsMapSdk.context.getString(R.string.ipsmap_go_this);
    private ItemPositionListener listener;
    Context context;
    com.fenrovia.engine.MapController engine;
    /**
     * Text placed on each row's go label in bind.
     */
    String goLabel;

    public RegionSearchItemFactory(Context context,com.fenrovia.engine.MapController engine,String goLabel) {
        this.context = context;
        this.engine = engine;
        this.goLabel = goLabel;
    }

    public RegionSearchViewHolder newViewHolder(ViewGroup parent) {
        return new RegionSearchViewHolder(parent, this);
    }

    @Override
    public boolean matches(Object o) {
        return o instanceof LocationRegionData;
    }

    @Override
    public ItemViewHolder createViewHolder(ViewGroup parent) {
        return newViewHolder(parent);
    }

    public void setListener(ItemPositionListener listener){
        this.listener = listener;
    }

    public class RegionSearchViewHolder extends ItemViewHolder<LocationRegionData, RegionSearchItemFactory> {

        private RelativeLayout rootLayout;
        private TextView nameText;
        private TextView floorNameText;
        private TextView goText;
        private TextView distanceText;
        private LinearLayout navLayout;
        private TextView lessDistanceText;
        private TextView sameFloorText;


        protected RegionSearchViewHolder(ViewGroup container, RegionSearchItemFactory itemFactory) {
            super(LayoutInflater.from(container.getContext()).inflate(R.layout.ipsmap_item_region_search, container, false),
                    itemFactory);
        }

        @Override
        protected void bind(int pos, final LocationRegionData bean) {
            // With a building name the label is the building followed by the engine's floor
            // display in brackets, e.g. building "North" with display "F3" gives "North(F3)";
            // without one it is only the engine's floor description.
            String floorName = "";

            String buildingName = bean.getBuildingName();
            if (!TextUtils.isEmpty(buildingName)) {
                floorName += buildingName;

                String strFloor = DistanceUtils.getFloorDisplay(engine, bean.getFloorName());
                floorName += "(" + strFloor + ")";
            } else {
                floorName += engine.getFloorDescription(bean.getFloorName());
            }

            if (bean.isFirst()) {
                lessDistanceText.setVisibility(View.VISIBLE);
            } else {
                // GONE frees the badge's space, whereas the same-floor badge below uses INVISIBLE
                // and keeps its slot.
                lessDistanceText.setVisibility(View.GONE);
            }

            if (bean.isSameFloor()) {
                sameFloorText.setVisibility(View.VISIBLE);
            } else {
                sameFloorText.setVisibility(View.INVISIBLE);
            }

            floorNameText.setText(floorName);
            nameText.setText(bean.getName());
            goText.setText(goLabel);

            // The white branch must stay so that a recycled row that was selected is reset.
            if(!bean.isSelected()){
                rootLayout.setBackgroundResource(R.color.ipsmap_white);
            }else{
                rootLayout.setBackgroundResource(R.color.ipsmap_tvGrey6);
            }

            // Zero or negative distances show nothing; positive values are truncated, not rounded,
            // so 12.9 shows "12m".
            if (bean.getDistanceTemp() <= 0) {
                distanceText.setText("");
            } else {
                distanceText.setText(((int) bean.getDistanceTemp()) + "m");
            }
        }

        @Override
        protected void initListeners(final Context context) {

            if (listener != null) {
                // getPosition is read at click time, so a recycled holder reports the slot it
                // currently occupies.
                navLayout.setOnClickListener(v -> listener.onItemClick(getPosition()));
            }
            // When clickListener is set, the base constructor has also put a click handler on the
            // whole item view.
            if (clickListener != null) {
                rootLayout.setOnClickListener(v -> clickListener.onItemClick(getPosition()));
            }

        }

        @Override
        protected void initViews(View view) {
            rootLayout = (RelativeLayout)view.findViewById(R.id.rl_root);
            floorNameText = (TextView)view.findViewById(R.id.tv_floor_name);
            nameText = (TextView)view.findViewById(R.id.tv_region_name);
            goText = (TextView)view.findViewById(R.id.tv_go);
            distanceText = (TextView)view.findViewById(R.id.tv_distance);
            lessDistanceText = (TextView)view.findViewById(R.id.tv_less_distance);
            sameFloorText = (TextView)view.findViewById(R.id.tv_is_same_floor);
            navLayout = (LinearLayout)view.findViewById(R.id.ll_nav);
        }

    }
}
