package com.quarovia.ipsmap.presenter;

import com.parse.ParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries type as well as the list arguments. create takes items last, unlike ListResultCallback,
 * and this matches the parameter order of handleFilteredResult.
 */
final class FilteredListCallback implements com.parse.l {
        private final GenrePresenter owner;
        private final List conditions;
        private final String name;
        private final String type;
        private final String tag;
        private final ArrayList items;

    private FilteredListCallback(GenrePresenter owner, List conditions, String name, String type, String tag, ArrayList items) {
        this.owner = owner;
        this.conditions = conditions;
        this.name = name;
        this.type = type;
        this.tag = tag;
        this.items = items;
    }

    public static com.parse.l create(GenrePresenter owner, List conditions, String name, String type, String tag, ArrayList items) {
        return new FilteredListCallback(owner, conditions, name, type, tag, items);
    }

    /**
     * This overload casts to List and ParseException, so any other type throws ClassCastException;
     * nulls pass through.
     */
    @Override
    public void a(Object result, java.lang.Throwable error) {
        owner.handleFilteredResult(conditions, name, type, tag, items, (List) result, (ParseException) error);
    }

    @Override
    public void a(List results, ParseException e) {
        owner.handleFilteredResult(conditions, name, type, tag, items, results, e);
    }
}
