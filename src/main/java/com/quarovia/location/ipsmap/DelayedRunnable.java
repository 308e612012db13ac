package com.quarovia.location.ipsmap;

/**
 * Wraps RouteListener.handleDelayed for the captured listener so the call can be posted to run
 * later.
 */
final class DelayedRunnable
    implements Runnable
{

    private final MapController.RouteListener owner;

    private DelayedRunnable(MapController.RouteListener routelistener)
    {
        owner = routelistener;
    }

    public static Runnable create(MapController.RouteListener routelistener)
    {
        return new DelayedRunnable(routelistener);
    }

    @Override
    public void run()
    {
        MapController.RouteListener.handleDelayed(owner);
    }
}
