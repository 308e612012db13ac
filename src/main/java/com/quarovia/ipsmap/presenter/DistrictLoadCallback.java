package com.quarovia.ipsmap.presenter;

import com.parse.ParseException;

import java.util.List;

/**
 * Holds only the presenter. Both overloads reach handleDistrictLoad, and the untyped one casts to
 * List and ParseException first.
 */
final class DistrictLoadCallback implements com.parse.l {
        private final GenrePresenter owner;

    private DistrictLoadCallback(GenrePresenter owner) {
        this.owner = owner;
    }

    public static com.parse.l create(GenrePresenter owner) {
        return new DistrictLoadCallback(owner);
    }

    @Override
    public void a(Object result, java.lang.Throwable error) {
        owner.handleDistrictLoad((List) result, (ParseException) error);
    }

    @Override
    public void a(List list, ParseException e) {
        owner.handleDistrictLoad(list, e);
    }
}
