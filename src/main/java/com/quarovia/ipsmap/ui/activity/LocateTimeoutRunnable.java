/*
 * LocationUpdateListener posts this with a 10 s delay while it waits for a first fix. The
 * listener's timeout handler then decides whether anything is left to do.
 */
package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable calling LocationUpdateListener.locateTimeout on its held instance whenever it runs.
 */
final class LocateTimeoutRunnable
  implements Runnable
{
  private final LocationUpdateListener target;
  
  private LocateTimeoutRunnable(LocationUpdateListener outer)
  {
    this.target = outer;
  }
  
  public static Runnable create(LocationUpdateListener outer)
  {
    return new LocateTimeoutRunnable(outer);
  }
  
  @Override
  public void run()
  {
    LocationUpdateListener.locateTimeout(this.target);
  }
}
