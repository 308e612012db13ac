package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable calling IpsMapActivity$14.access$2500 on its held instance whenever it runs.
 */
final class Activity14Runnable
  implements Runnable
{
  private final IpsMapActivity$14 target;
  
  private Activity14Runnable(IpsMapActivity$14 outer)
  {
    this.target = outer;
  }
  
  public static Runnable create(IpsMapActivity$14 outer)
  {
    return new Activity14Runnable(outer);
  }
  
  @Override
  public void run()
  {
    IpsMapActivity$14.access$2500(this.target);
  }
}
