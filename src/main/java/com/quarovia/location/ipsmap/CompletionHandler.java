package com.quarovia.location.ipsmap;

/**
 * Calls MapController.handleRoutingStart for the captured controller when a() fires; it carries no
 * data.
 */
final class CompletionHandler
    implements com.fenrovia.engine.o.k
{

    private final MapController builder;

    private CompletionHandler(MapController mapcontroller)
    {
        builder = mapcontroller;
    }

    public static com.fenrovia.engine.o.k create(MapController mapcontroller)
    {
        return new CompletionHandler(mapcontroller);
    }

    @Override
    public void a()
    {
        MapController.handleRoutingStart(builder);
    }
}
