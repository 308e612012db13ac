package com.quarovia.location.ipsmap;

import com.parse.ParseException;

import java.util.List;

/**
 * Passes fetched lists and errors to MapNavigator.handleFetchResult for the navigator captured at
 * creation.
 */
final class FetchListCallback implements com.parse.l
{

    private final MapNavigator owner;

    private FetchListCallback(MapNavigator mapnavigator)
    {
        owner = mapnavigator;
    }

    public static com.parse.l create(MapNavigator mapnavigator)
    {
        return new FetchListCallback(mapnavigator);
    }

    @Override
    public void a(Object obj, Throwable throwable)
    {
        // Unchecked casts: wrong runtime types throw ClassCastException before the handler runs.
        MapNavigator.handleFetchResult(owner, (List)obj, (ParseException)throwable);
    }

    @Override
    public void a(List list, ParseException parseexception)
    {
        MapNavigator.handleFetchResult(owner, list, parseexception);
    }
}
