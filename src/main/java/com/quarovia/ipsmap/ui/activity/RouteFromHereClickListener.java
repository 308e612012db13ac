package com.quarovia.ipsmap.ui.activity;

import android.view.View;

/**
 * The route button of the my-location sheet: each click goes to LocationUpdateListener.routeFromHereClick
 * on its held instance.
 */
final class RouteFromHereClickListener
  implements View.OnClickListener
{
  private final LocationUpdateListener target;
  
  private RouteFromHereClickListener(LocationUpdateListener outer)
  {
    this.target = outer;
  }
  
  public static View.OnClickListener create(LocationUpdateListener outer)
  {
    return new RouteFromHereClickListener(outer);
  }
  
  @Override
  public void onClick(View view)
  {
    LocationUpdateListener.routeFromHereClick(this.target, view);
  }
}
