package com.quarovia.ipsmap.ui.activity;

import com.quarovia.ipsmap.ui.widget.BottomSheetPanel;

/**
 * Bottom sheet listener passing each new panel state, unchanged, to IpsMapActivity$11.access$2900
 * on its held instance.
 */
final class Activity11StateChangeListener
  implements BottomSheetPanel.OnStateChangeListener
{
  private final IpsMapActivity$11 target;
  
  private Activity11StateChangeListener(IpsMapActivity$11 outer)
  {
    this.target = outer;
  }
  
  public static BottomSheetPanel.OnStateChangeListener create(IpsMapActivity$11 outer)
  {
    return new Activity11StateChangeListener(outer);
  }
  
  @Override
  public void onStateChanged(int state)
  {
    IpsMapActivity$11.access$2900(this.target, state);
  }
}
