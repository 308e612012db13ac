/*
 * Renders LocationRegionData as a row with a name and a floor label inside a coloured circle. The
 * floor text comes from the map engine given to the constructor, and the circle colour depends on
 * the row position and the bean's active flag. No click handling is added here; any row clicks
 * come from the base holder when the factory's listeners are set.
 */
package com.quarovia.ipsmap.ui.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.utils.DistanceUtils;

public class LocationShareItemFactory extends ItemFactory{
    Context context;
    com.fenrovia.engine.MapController engine;

    public LocationShareItemFactory(Context context,com.fenrovia.engine.MapController engine){
        this.context = context;
        this.engine = engine;
    }

    public LocationShareViewHolder newViewHolder(ViewGroup parent){
        return new LocationShareViewHolder(parent,this);
    }

    @Override
    public boolean matches(Object o) {
        return o instanceof LocationRegionData;
    }

    @Override
    public ItemViewHolder createViewHolder(ViewGroup parent) {
        return newViewHolder(parent);
    }

    public class LocationShareViewHolder extends ItemViewHolder<LocationRegionData, LocationShareItemFactory> {

        private TextView nameText;
        private TextView floorText;

        protected LocationShareViewHolder(ViewGroup container, LocationShareItemFactory itemFactory) {
            super(LayoutInflater.from(container.getContext()).inflate(R.layout.ipsmap_item_loc_share, container,false),
                    itemFactory);
        }

        @Override
        protected void bind(final int pos, final LocationRegionData bean) {
            nameText.setText(bean.getName());

            String floorName = bean.getFloorName();
            // An empty or null floor name shows "??" and skips the engine lookup; otherwise the
            // engine-based display text is used.
            if(TextUtils.isEmpty(floorName)) {
                floorName = "??";
            }else{
                floorName = DistanceUtils.getFloorDisplay(engine,floorName);
            }
            floorText.setText(floorName);
            // The first row always gets the blue circle, whatever isActive says; later rows are
            // yellow when active and grey otherwise, e.g. position 3 with isActive false gets
            // grey.
            if(pos == 0){
                floorText.setBackgroundResource(R.drawable.ipsmap_loc_share_circle_blue);
            }else{
                if(bean.isActive()) {
                    floorText.setBackgroundResource(R.drawable.ipsmap_loc_share_circle_yellow);
                }else{
                    floorText.setBackgroundResource(R.drawable.ipsmap_loc_share_circle_grey);
                }
            }
        }

        @Override
        protected void initListeners(final Context context) {
        }

        @Override
        protected void initViews(View view) {
            nameText = (TextView)view.findViewById(R.id.tv_name);
            floorText = (TextView)view.findViewById(R.id.tv_floor);
        }
    }
}
