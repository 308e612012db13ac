/*
 * Wraps MapLoadProgressListener.hideDownloadProgress as a Runnable, so the call can be posted to
 * run later on a message queue.
 */
package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable calling MapLoadProgressListener.hideDownloadProgress on its held instance whenever it runs.
 */
final class DownloadDoneRunnable
  implements Runnable
{
  private final MapLoadProgressListener target;
  
  private DownloadDoneRunnable(MapLoadProgressListener outer)
  {
    this.target = outer;
  }
  
  public static Runnable create(MapLoadProgressListener outer)
  {
    return new DownloadDoneRunnable(outer);
  }
  
  @Override
  public void run()
  {
    MapLoadProgressListener.hideDownloadProgress(this.target);
  }
}
