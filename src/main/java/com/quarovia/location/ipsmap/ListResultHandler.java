package com.quarovia.location.ipsmap;

import com.parse.ParseException;

import java.util.List;

/**
 * Sends both callback overloads to MapController.handleListResult with the controller captured at
 * creation.
 */
final class ListResultHandler implements com.parse.l
{

    private final MapController builder;

    private ListResultHandler(MapController mapcontroller)
    {
        builder = mapcontroller;
    }

    public static com.parse.l create(MapController mapcontroller)
    {
        return new ListResultHandler(mapcontroller);
    }

    @Override
    public void a(Object obj, Throwable throwable)
    {
        // Unchecked casts: a non-List result or a non-ParseException error throws
        // ClassCastException.
        MapController.handleListResult(builder, (List)obj, (ParseException)throwable);
    }

    @Override
    public void a(List list, ParseException parseexception)
    {
        MapController.handleListResult(builder, list, parseexception);
    }
}
