package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable calling IpsMapActivity$19.access$2500 on its held instance whenever it runs.
 */
final class Activity19Runnable
  implements Runnable
{
  private final IpsMapActivity$19 target;
  
  private Activity19Runnable(IpsMapActivity$19 outer)
  {
    this.target = outer;
  }
  
  public static Runnable create(IpsMapActivity$19 outer)
  {
    return new Activity19Runnable(outer);
  }
  
  @Override
  public void run()
  {
    IpsMapActivity$19.access$2500(this.target);
  }
}
