/*
 * Activity-bound task for posting. Any decision about whether to show a tip is left to
 * tipIfNotLocated.
 */
package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable calling IpsMapActivity.tipIfNotLocated on the held activity whenever it runs.
 */
final class NoFixTipRunnable
  implements Runnable
{
  private final IpsMapActivity activity;
  
  private NoFixTipRunnable(IpsMapActivity activity)
  {
    this.activity = activity;
  }
  
  public static Runnable create(IpsMapActivity activity)
  {
    return new NoFixTipRunnable(activity);
  }
  
  @Override
  public void run()
  {
    IpsMapActivity.tipIfNotLocated(this.activity);
  }
}
