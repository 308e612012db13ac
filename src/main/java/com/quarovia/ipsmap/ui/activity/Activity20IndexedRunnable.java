package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable holding an index fixed at creation and passing it to IpsMapActivity$20.access$2900 when
 * run.
 */
final class Activity20IndexedRunnable
  implements Runnable
{
  private final IpsMapActivity$20 target;
  private final int index;
  
  private Activity20IndexedRunnable(IpsMapActivity$20 outer, int index)
  {
    this.target = outer;
    this.index = index;
  }
  
  public static Runnable create(IpsMapActivity$20 outer, int index)
  {
    return new Activity20IndexedRunnable(outer, index);
  }
  
  @Override
  public void run()
  {
    IpsMapActivity$20.access$2900(this.target, this.index);
  }
}
