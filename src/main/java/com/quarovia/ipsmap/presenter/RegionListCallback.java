package com.quarovia.ipsmap.presenter;

import com.parse.ParseException;

import java.util.List;

/**
 * Holds only the presenter. Both overloads reach handleRegionList, and the untyped one casts to
 * List and ParseException first.
 */
final class RegionListCallback implements com.parse.l {
        private final GenrePresenter owner;

    private RegionListCallback(GenrePresenter owner) {
        this.owner = owner;
    }

    public static com.parse.l create(GenrePresenter owner) {
        return new RegionListCallback(owner);
    }

    @Override
    public void a(Object result, java.lang.Throwable error) {
        owner.handleRegionList((List) result, (ParseException) error);
    }

    @Override
    public void a(List results, ParseException e) {
        owner.handleRegionList(results, e);
    }
}
