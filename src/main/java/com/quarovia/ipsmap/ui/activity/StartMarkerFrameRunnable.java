/*
 * Lets RouteMarkerTapListener.frameRoute be queued or run later as a plain Runnable. create binds
 * one listener instance, and each run repeats the same call with it.
 */
package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable calling RouteMarkerTapListener.frameRoute on its held instance whenever it runs.
 */
final class StartMarkerFrameRunnable
  implements Runnable
{
  private final RouteMarkerTapListener target;
  
  private StartMarkerFrameRunnable(RouteMarkerTapListener outer)
  {
    this.target = outer;
  }
  
  public static Runnable create(RouteMarkerTapListener outer)
  {
    return new StartMarkerFrameRunnable(outer);
  }
  
  @Override
  public void run()
  {
    RouteMarkerTapListener.frameRoute(this.target);
  }
}
