package com.quarovia.ipsmap.ui.activity;

import android.view.View;

/**
 * Click listener passing each click, with its view, to IpsMapActivity$11.access$3000 on its held
 * instance.
 */
final class Activity11ClickListener
  implements View.OnClickListener
{
  private final IpsMapActivity$11 target;
  
  private Activity11ClickListener(IpsMapActivity$11 outer)
  {
    this.target = outer;
  }
  
  public static View.OnClickListener create(IpsMapActivity$11 outer)
  {
    return new Activity11ClickListener(outer);
  }
  
  @Override
  public void onClick(View view)
  {
    IpsMapActivity$11.access$3000(this.target, view);
  }
}
