/*
 * Turns the close button's click into a call on LocationUpdateListener. The only way to build one
 * is create, so each instance is tied to one target for its whole life.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

/**
 * Close button of the my-location share panel: passes each click to LocationUpdateListener.shareClosed on its held
 * instance.
 */
final class ShareCloseClickListener
  implements View.OnClickListener
{
  /**
   * Set once by create and never reassigned.
   */
  private final LocationUpdateListener target;
  
  private ShareCloseClickListener(LocationUpdateListener outer)
  {
    this.target = outer;
  }
  
  public static View.OnClickListener create(LocationUpdateListener outer)
  {
    return new ShareCloseClickListener(outer);
  }
  
  @Override
  public void onClick(View view)
  {
    LocationUpdateListener.shareClosed(this.target, view);
  }
}
