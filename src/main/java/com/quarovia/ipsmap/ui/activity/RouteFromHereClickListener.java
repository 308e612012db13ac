/*
 * Wraps a LocationUpdateListener in a View click listener: create() stores that instance, and each
 * click calls the static routeFromHereClick with it and the clicked view.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

/**
 * Route button of the my-location sheet: passes each click to LocationUpdateListener.routeFromHereClick on its held
 * instance.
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
