/*
 * Wraps one RouteMarkerTapListener in a Runnable, so that posting it later calls the static
 * frameRouteFromEndMarker with that listener; the private constructor leaves create as the only
 * way to build one.
 */
package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable calling RouteMarkerTapListener.frameRouteFromEndMarker on its held instance when it runs.
 */
final class EndMarkerFrameRunnable
  implements Runnable
{
  private final RouteMarkerTapListener target;
  
  private EndMarkerFrameRunnable(RouteMarkerTapListener outer)
  {
    this.target = outer;
  }
  
  public static Runnable create(RouteMarkerTapListener outer)
  {
    return new EndMarkerFrameRunnable(outer);
  }
  
  @Override
  public void run()
  {
    RouteMarkerTapListener.frameRouteFromEndMarker(this.target);
  }
}
