package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable calling IpsMapActivity$13.access$2900 on its held instance whenever it runs.
 */
final class Activity13Runnable
  implements Runnable
{
  private final IpsMapActivity$13 target;
  
  private Activity13Runnable(IpsMapActivity$13 outer)
  {
    this.target = outer;
  }
  
  public static Runnable create(IpsMapActivity$13 outer)
  {
    return new Activity13Runnable(outer);
  }
  
  @Override
  public void run()
  {
    IpsMapActivity$13.access$2900(this.target);
  }
}
