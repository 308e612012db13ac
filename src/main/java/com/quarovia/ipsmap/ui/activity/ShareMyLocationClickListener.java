/*
 * Turns the share button's click into a call on LocationUpdateListener. Instances come only from
 * create, and each keeps the instance it was given for its whole life.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

/**
 * Share button of the my-location sheet: passes each click to LocationUpdateListener.shareMyLocationClick on its held
 * instance.
 */
final class ShareMyLocationClickListener
  implements View.OnClickListener
{
  /**
   * Final and set once, so every click on this listener goes to the same LocationUpdateListener.
   */
  private final LocationUpdateListener target;
  
  private ShareMyLocationClickListener(LocationUpdateListener outer)
  {
    this.target = outer;
  }
  
  public static View.OnClickListener create(LocationUpdateListener outer)
  {
    return new ShareMyLocationClickListener(outer);
  }
  
  @Override
  public void onClick(View view)
  {
    LocationUpdateListener.shareMyLocationClick(this.target, view);
  }
}
