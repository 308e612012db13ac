package com.quarovia.ipsmap.presenter;

import com.parse.ParseException;

import java.util.List;

/**
 * Holds only the presenter. Both overloads end in handleDistrictList, and the untyped one first
 * casts to List and ParseException.
 */
final class DistrictListCallback implements com.parse.l {
        private final GenrePresenter owner;

    private DistrictListCallback(GenrePresenter owner) {
        this.owner = owner;
    }

    public static com.parse.l create(GenrePresenter owner) {
        return new DistrictListCallback(owner);
    }

    @Override
    public void a(Object result, java.lang.Throwable error) {
        owner.handleDistrictList((List) result, (ParseException) error);
    }

    @Override
    public void a(List results, ParseException e) {
        owner.handleDistrictList(results, e);
    }
}
