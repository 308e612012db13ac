package com.quarovia.location.ipsmap;

import com.parse.ParseException;
import com.parse.es;

/**
 * Sends either error overload to MapController.handleError for the controller captured at
 * creation.
 */
final class ErrorHandler implements es
{

    private final MapController builder;

    private ErrorHandler(MapController mapcontroller)
    {
        builder = mapcontroller;
    }

    public static es create(MapController mapcontroller)
    {
        return new ErrorHandler(mapcontroller);
    }

    @Override
    public void a(ParseException parseexception)
    {
        MapController.handleError(builder, parseexception);
    }

    @Override
    public void a(Throwable throwable)
    {
        // Any Throwable that is not a ParseException fails this cast; null passes through.
        MapController.handleError(builder, (ParseException)throwable);
    }
}
