/*
 * One listener instance is shared by every dialog that uses it; any click it receives clears the
 * clipboard through the application context stored in IpsMap, so IpsMap must be initialized first.
 */
package com.quarovia.ipsmap;

import android.content.DialogInterface;

import com.quarovia.location.ipsmap.utils.DistanceUtils;

final class CancelClickListener implements DialogInterface.OnClickListener {

  private static final CancelClickListener INSTANCE = new CancelClickListener();

  private CancelClickListener() {}

  public static DialogInterface.OnClickListener getInstance() {
    return INSTANCE;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    DistanceUtils.clearClipboard(IpsMap.context);
  }
}
