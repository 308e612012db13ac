/*
 * Captures one percentage per instance, so each posted update shows the value it was created with,
 * even when several are queued before any of them runs.
 */
package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable holding a download percentage fixed at creation and passing it to MapLoadProgressListener.showDownloadProgress when
 * run.
 */
final class DownloadProgressRunnable
  implements Runnable
{
  private final MapLoadProgressListener target;
  private final int percentage;
  
  private DownloadProgressRunnable(MapLoadProgressListener outer, int percentage)
  {
    this.target = outer;
    this.percentage = percentage;
  }
  
  public static Runnable create(MapLoadProgressListener outer, int percentage)
  {
    return new DownloadProgressRunnable(outer, percentage);
  }
  
  @Override
  public void run()
  {
    MapLoadProgressListener.showDownloadProgress(this.target, this.percentage);
  }
}
