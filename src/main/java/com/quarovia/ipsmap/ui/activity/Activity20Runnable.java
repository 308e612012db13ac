package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable calling IpsMapActivity$20.access$4900 on its held instance whenever it runs.
 */
final class Activity20Runnable
  implements Runnable
{
  private final IpsMapActivity$20 target;
  
  private Activity20Runnable(IpsMapActivity$20 outer)
  {
    this.target = outer;
  }
  
  public static Runnable create(IpsMapActivity$20 outer)
  {
    return new Activity20Runnable(outer);
  }
  
  @Override
  public void run()
  {
    IpsMapActivity$20.access$4900(this.target);
  }
}
