/*
 * Renders RegionGroup objects as a row with the group name, an icon that Glide loads from the
 * group's label, and a tag cloud with one tag per region. A tapped tag is mapped back to its
 * LocationRegionData by index and handed to the RegionTagListener given to the constructor. That
 * mapping relies on bind building the tags in the same order as getRegions().
 */
package com.quarovia.ipsmap.ui.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.widget.TagContainerLayout;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.bean.RegionGroup;

import java.util.ArrayList;
import java.util.List;

public class RegionTagItemFactory extends ItemFactory {
    Context context;
    RegionTagListener listener;

    public RegionTagItemFactory(Context context,RegionTagListener listener){
        this.context = context;
        this.listener = listener;
    }

    public RegionTagViewHolder newViewHolder(ViewGroup parent){
        return new RegionTagViewHolder(parent,this);
    }

    @Override
    public boolean matches(Object o) {
        return o instanceof RegionGroup;
    }

    @Override
    public ItemViewHolder createViewHolder(ViewGroup parent) {
        return newViewHolder(parent);
    }

    public interface RegionTagListener{
        void onRegionSelected(LocationRegionData data);
    }

    public class RegionTagViewHolder extends ItemViewHolder<RegionGroup, RegionTagItemFactory> {
        private TextView typeText;
        private ImageView iconView;
        private TagContainerLayout tagLayout;

        protected RegionTagViewHolder(ViewGroup container, RegionTagItemFactory itemFactory) {
            super(LayoutInflater.from(container.getContext()).inflate(R.layout.ipsmap_item_region_tag, container,false),
                    itemFactory);
        }

        @Override
        protected void bind(final int position, RegionGroup group) {
            typeText.setText(group.getGroupName());
            // The icon source is the group's label value, and the request uses the factory's
            // context.
            Glide.with(context).load(group.getLabel()).crossFade().into(iconView);

            // Tag i is the name of region i, which lets the click handlers look regions up by tag
            // position; an empty region list gives an empty tag cloud.
            List<String> tags = new ArrayList<>();
            List<LocationRegionData> regions = group.getRegions();
            for(LocationRegionData region : regions){
                tags.add(region.getName());
            }
            tagLayout.setTags(tags);
        }

        @Override
        protected void initListeners(final Context context) {
            // Without a listener no tag callbacks are registered, so tag taps do nothing here.
            if(listener != null){
                tagLayout.setOnTagClickListener(new com.quarovia.ipsmap.ui.widget.TagContainerCallbacks.OnTagClickListener() {
                    @Override
                    public void onTagLongClick(int position) {
                    }

                    @Override
                    public void onTagClick(int position, String tagText) {
                        // getData returns the group bound most recently, so the lookup follows row
                        // recycling; the cross click below selects the region the same way, and
                        // long clicks are ignored.
                        listener.onRegionSelected(getData().getRegions().get(position));
                    }

                    @Override
                    public void onTagCrossClick(int position, String tagText) {
                        listener.onRegionSelected(getData().getRegions().get(position));
                    }
                });
            }
        }

        @Override
        protected void initViews(View v) {
            typeText = (TextView)v.findViewById(R.id.tv_type);
            iconView = (ImageView)v.findViewById(R.id.iv_type);
            tagLayout = (TagContainerLayout)v.findViewById(R.id.tagcontainerLayout);
        }
    }
}
