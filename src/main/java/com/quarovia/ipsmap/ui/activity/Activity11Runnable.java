package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable calling IpsMapActivity$11.access$2500 on its held instance whenever it runs.
 */
final class Activity11Runnable
  implements Runnable
{
  private final IpsMapActivity$11 target;
  
  private Activity11Runnable(IpsMapActivity$11 outer)
  {
    this.target = outer;
  }
  
  public static Runnable create(IpsMapActivity$11 outer)
  {
    return new Activity11Runnable(outer);
  }
  
  @Override
  public void run()
  {
    IpsMapActivity$11.access$2500(this.target);
  }
}
