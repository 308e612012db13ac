/*
 * Packages a FloorChangeListener's route redraw as a Runnable: create() captures the instance, and
 * each run hands it to the static redrawRoute.
 */
package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable calling FloorChangeListener.redrawRoute on its held instance whenever it runs.
 */
final class RouteRedrawRunnable
  implements Runnable
{
  private final FloorChangeListener target;
  
  private RouteRedrawRunnable(FloorChangeListener outer)
  {
    this.target = outer;
  }
  
  public static Runnable create(FloorChangeListener outer)
  {
    return new RouteRedrawRunnable(outer);
  }
  
  @Override
  public void run()
  {
    FloorChangeListener.redrawRoute(this.target);
  }
}
