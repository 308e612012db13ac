/*
 * Renders GenreItem objects as square grid cells with a label and an icon that Glide loads from
 * the item's code. Cell and icon sizes are computed from the screen width once per holder, in
 * initListeners, and bind only sets the text and starts the image load.
 */
package com.quarovia.ipsmap.ui.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.model.bean.GenreItem;
import com.quarovia.location.ipsmap.utils.ScreenUtils;

public class RegionIconItemFactory extends ItemFactory{
    Context context;

    public RegionIconItemFactory(Context context){
        this.context = context;
    }

    public RegionIconViewHolder newViewHolder(ViewGroup parent){
        return new RegionIconViewHolder(parent,this);
    }

    @Override
    public boolean matches(Object o) {
        return o instanceof GenreItem;
    }

    @Override
    public ItemViewHolder createViewHolder(ViewGroup parent) {
        return newViewHolder(parent);
    }

    public class RegionIconViewHolder extends ItemViewHolder<GenreItem, RegionIconItemFactory> {

        private TextView nameText;
        private ImageView iconView;
        private LinearLayout rootLayout;

        protected RegionIconViewHolder(ViewGroup container, RegionIconItemFactory itemFactory) {
            super(LayoutInflater.from(container.getContext()).inflate(R.layout.ipsmap_item_region_icon, container,false), itemFactory);
        }

        @Override
        protected void bind(int pos, GenreItem genre) {
            nameText.setText(genre.getLabel());
            // Glide takes getCode() as the load source; the SOURCE disk strategy caches the
            // original fetched data rather than resized results, and the request uses the
            // factory's context, not the row's.
            Glide.with(context).load(genre.getCode()).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iconView);
        }

        @Override
        protected void initListeners(final Context context) {
            // four cells per row, the icon leaves a 32dp inset inside its cell
            int width = (ScreenUtils.getScreenWidth(context) - 40 - 3 * ScreenUtils.dpToPx(context, 16)) / 4;

            // Worked example: a 1080px screen at 3x density gives dpToPx(16)=48, so
            // width=(1080-40-144)/4=224px and innerWidth=224-96=128px; integer division drops any
            // remainder.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,width);
            // setMargins takes pixels, so these 20px side margins, like the 40 subtracted above,
            // do not scale with density.
            params.setMargins(20,0,20,0);
            rootLayout.setLayoutParams(params);
            int innerWidth = width - ScreenUtils.dpToPx(context, 32);
            final LinearLayout.LayoutParams ivparams = new LinearLayout.LayoutParams(innerWidth, innerWidth);
            iconView.setLayoutParams(ivparams);
        }

        @Override
        protected void initViews(View view) {
            nameText = (TextView)view.findViewById(R.id.tv_name);
            iconView = (ImageView)view.findViewById(R.id.iv);
            rootLayout = (LinearLayout)view.findViewById(R.id.ll_root);
        }

    }
}
