/*
 * Handles genre taps on the pager by passing each tapped GenreItem to
 * SearchGenreFragment.selectGenre, which starts a presenter load for that genre.
 */
package com.quarovia.ipsmap.ui.search;

import com.quarovia.ipsmap.ui.adapter.GenrePagerAdapter;
import com.quarovia.location.ipsmap.model.bean.GenreItem;

final class GenreSelectListener implements GenrePagerAdapter.OnGenreClickListener {
    private final SearchGenreFragment fragment;

    private GenreSelectListener(SearchGenreFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only the listener interface is returned, so callers never reach the fragment reference.
     */
    public static GenrePagerAdapter.OnGenreClickListener create(SearchGenreFragment fragment) {
        return new GenreSelectListener(fragment);
    }

    @Override
    public void onGenreClick(GenreItem genre) {
        fragment.selectGenre(genre);
    }
}
