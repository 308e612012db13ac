/*
 * LocationUpdateListener creates this when it builds the share bottom sheet. Sheet states 3 and 4
 * then reset the activity's bottom views through onSheetStateChanged, and all other states are
 * ignored there.
 */
package com.quarovia.ipsmap.ui.activity;

import com.quarovia.ipsmap.ui.widget.BottomSheetPanel;

/**
 * My-location sheet listener passing each new panel state, unchanged, to
 * LocationUpdateListener.sheetStateChanged on its held instance.
 */
final class MyLocationSheetStateListener
  implements BottomSheetPanel.OnStateChangeListener
{
  private final LocationUpdateListener target;
  
  private MyLocationSheetStateListener(LocationUpdateListener outer)
  {
    this.target = outer;
  }
  
  public static BottomSheetPanel.OnStateChangeListener create(LocationUpdateListener outer)
  {
    return new MyLocationSheetStateListener(outer);
  }
  
  @Override
  public void onStateChanged(int state)
  {
    LocationUpdateListener.sheetStateChanged(this.target, state);
  }
}
