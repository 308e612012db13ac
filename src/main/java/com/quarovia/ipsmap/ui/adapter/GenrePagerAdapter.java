/*
 * Splits a genre list into ViewPager pages and keeps a row of indicator dots in step with them.
 * Call setData before the pager asks for a count, because getCount reads the list directly.
 * notifyDataSetChanged then rebuilds one dot per page. Each page is built fresh in instantiateItem
 * from a slice of the list. For the dots to follow swipes, the adapter must also be registered as
 * the pager's page change listener.
 */
package com.quarovia.ipsmap.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.item.ItemViewHolder;
import com.quarovia.ipsmap.ui.item.RegionIconItemFactory;
import com.quarovia.location.ipsmap.model.bean.GenreItem;

import java.util.List;

/**
 * Pages of genre icons, eight to a page in rows of four, with one indicator dot per page. It is
 * also the pager's page listener, which moves the selected dot.
 */
public class GenrePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private static final int PAGE_SIZE = 8;
    private static final int ROW_SIZE = 4;

    private final Context context;
    private final RegionIconItemFactory itemFactory;
    private List<GenreItem> genres;
    private LinearLayout indicators;
    private OnGenreClickListener listener;

    public GenrePagerAdapter(Context context) {
        this.context = context;
        itemFactory = new RegionIconItemFactory(context);
    }

    /**
     * The list is held by reference: change it, then call notifyDataSetChanged.
     */
    public void setData(List<GenreItem> genres, LinearLayout indicators) {
        this.genres = genres;
        this.indicators = indicators;
    }

    public void setOnGenreClickListener(OnGenreClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        indicators.removeAllViews();
        // The dot size also sets the gap, with half a dot of margin on each side, so neighbouring
        // dots sit one dot-width apart.
        int size = context.getResources().getDimensionPixelSize(R.dimen.ipsmap_search_indicator_size);
        for (int i = 0; i < getCount(); i++) {
            View dot = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            dot.setBackgroundResource(R.drawable.ipsmap_search_indicator);
            // Only the first dot starts selected, whichever page the pager shows at that moment.
            dot.setSelected(i == 0);
            indicators.addView(dot, params);
        }
    }

    @Override
    public int getCount() {
        // Ceiling division: 0 genres give 0 pages, 8 give 1 and 9 give 2.
        return (genres.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page after a data change instead
        // of keeping stale pages.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        // end is capped at the list size: with 11 genres, page 1 covers indices 8 to 10.
        int end = Math.min(genres.size(), (position + 1) * PAGE_SIZE);
        for (int i = position * PAGE_SIZE; i < end; i++) {
            // Rows break on the absolute index. Each page starts at a multiple of 8, which is also
            // a multiple of 4, so the first item always opens a new row and row is set before it
            // is used.
            if (i % ROW_SIZE == 0) {
                row = new LinearLayout(context);
                page.addView(row);
            }
            final GenreItem genre = genres.get(i);
            // The holder is created with the row as its parent, and its view is then added to that
            // same row.
            ItemViewHolder holder = itemFactory.createViewHolder(row);
            holder.setData(i, genre);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listener is read at tap time, not when the page is built, so it must be set
                    // before the user taps.
                    listener.onGenreClick(genre);
                }
            });
            row.addView(holder.itemView);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onPageSelected(int position) {
        // Only the dot at position is marked; a position beyond the dot count leaves every dot
        // unselected.
        for (int i = 0; i < indicators.getChildCount(); i++) {
            indicators.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public interface OnGenreClickListener {
        void onGenreClick(GenreItem genre);
    }
}
