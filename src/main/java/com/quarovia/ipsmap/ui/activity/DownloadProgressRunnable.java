package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable holding a download percentage fixed at creation and passing it to MapLoadProgressListener.showDownloadProgress when
 * run.
 */
final class DownloadProgressRunnable
  implements Runnable
{
  private final MapLoadProgressListener target;
  private final int index;
  
  private DownloadProgressRunnable(MapLoadProgressListener outer, int index)
  {
    this.target = outer;
    this.index = index;
  }
  
  public static Runnable create(MapLoadProgressListener outer, int index)
  {
    return new DownloadProgressRunnable(outer, index);
  }
  
  @Override
  public void run()
  {
    MapLoadProgressListener.showDownloadProgress(this.target, this.index);
  }
}
