package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable calling IpsMapActivity.access$21900 on the held activity whenever it runs.
 */
final class ActivityDelayedRunnable
  implements Runnable
{
  private final IpsMapActivity activity;
  
  private ActivityDelayedRunnable(IpsMapActivity activity)
  {
    this.activity = activity;
  }
  
  public static Runnable create(IpsMapActivity activity)
  {
    return new ActivityDelayedRunnable(activity);
  }
  
  @Override
  public void run()
  {
    IpsMapActivity.access$21900(this.activity);
  }
}
