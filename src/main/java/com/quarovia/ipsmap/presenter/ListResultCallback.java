package com.quarovia.ipsmap.presenter;

import com.parse.ParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries the query arguments to GenrePresenter.handleListResult, so the handler sees the items,
 * conditions, name and tag this query was issued with.
 */
final class ListResultCallback implements com.parse.l {
        private final GenrePresenter owner;
        private final ArrayList items;
        private final List conditions;
        private final String name;
        private final String tag;

    private ListResultCallback(GenrePresenter owner, ArrayList items, List conditions, String name, String tag) {
        this.owner = owner;
        this.items = items;
        this.conditions = conditions;
        this.name = name;
        this.tag = tag;
    }

    public static com.parse.l create(GenrePresenter owner, ArrayList items, List conditions, String name, String tag) {
        return new ListResultCallback(owner, items, conditions, name, tag);
    }

    /**
     * This overload casts its arguments. A result that is not a List, or an error that is not a
     * ParseException, throws ClassCastException; nulls pass through.
     */
    @Override
    public void a(Object result, java.lang.Throwable error) {
        owner.handleListResult(items, conditions, name, tag, (List) result, (ParseException) error);
    }

    @Override
    public void a(List results, ParseException e) {
        owner.handleListResult(items, conditions, name, tag, results, e);
    }
}
