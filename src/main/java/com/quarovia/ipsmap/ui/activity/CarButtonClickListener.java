/*
 * Binds one activity through the create factory and keeps no other state, so one instance can
 * serve several views, with each click naming its own view.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

/**
 * Click listener passing each click, with its view, to IpsMapActivity.carButtonClicked on the held
 * activity.
 */
final class CarButtonClickListener
  implements View.OnClickListener
{
  private final IpsMapActivity activity;
  
  private CarButtonClickListener(IpsMapActivity activity)
  {
    this.activity = activity;
  }
  
  public static View.OnClickListener create(IpsMapActivity activity)
  {
    return new CarButtonClickListener(activity);
  }
  
  @Override
  public void onClick(View view)
  {
    IpsMapActivity.carButtonClicked(this.activity, view);
  }
}
