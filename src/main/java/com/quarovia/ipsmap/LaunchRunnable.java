/*
 * Runnable that starts its stored intent from IpsMap's application context; ConfirmClickListener
 * posts it with a delay.
 */
package com.quarovia.ipsmap;

import android.content.Intent;

final class LaunchRunnable implements Runnable {

  private final Intent intent;

  private LaunchRunnable(Intent intent) {
    this.intent = intent;
  }

  public static Runnable create(Intent intent) {
    return new LaunchRunnable(intent);
  }

  @Override
  public void run() {
    IpsMap.context.startActivity(intent);
  }
}
