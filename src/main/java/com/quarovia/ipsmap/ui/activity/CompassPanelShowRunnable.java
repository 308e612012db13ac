/*
 * Lets BeaconCompassListener schedule showCompassPanel on a Handler; the panel is shown with
 * whatever uiState the activity holds when run fires.
 */
package com.quarovia.ipsmap.ui.activity;

/**
 * Runnable calling BeaconCompassListener.showCompassPanel on its held instance whenever it runs.
 */
final class CompassPanelShowRunnable
  implements Runnable
{
  private final BeaconCompassListener target;
  
  private CompassPanelShowRunnable(BeaconCompassListener outer)
  {
    this.target = outer;
  }
  
  public static Runnable create(BeaconCompassListener outer)
  {
    return new CompassPanelShowRunnable(outer);
  }
  
  @Override
  public void run()
  {
    BeaconCompassListener.showCompassPanel(this.target);
  }
}
