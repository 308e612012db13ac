/*
 * Handles confirmation of the clipboard share dialog. It finishes the current map screen if one is
 * in front, schedules the intent parsed from the clipboard to start one second later, and clears
 * the clipboard. It then records an analytics event whose type depends on the groupId and
 * locationName values IpsMap last parsed from the clipboard.
 */
package com.quarovia.ipsmap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.quarovia.ipsmap.ui.activity.IpsMapActivity;
import com.quarovia.location.ipsmap.utils.AnalyticsTracker;
import com.quarovia.location.ipsmap.utils.DistanceUtils;

final class ConfirmClickListener implements DialogInterface.OnClickListener {

  private final Activity activity;
  private final Intent intent;

  private ConfirmClickListener(Activity activity, Intent intent) {
    this.activity = activity;
    this.intent = intent;
  }

  public static DialogInterface.OnClickListener create(Activity activity, Intent intent) {
    return new ConfirmClickListener(activity, intent);
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    // This is an exact class match, so a subclass of IpsMapActivity is not finished.
    if (activity.getClass() == IpsMapActivity.class) {
      activity.finish();
    }
    // The Handler binds to the looper of the calling thread, and the launch runs 1000 ms after
    // finish() was requested.
    new Handler().postDelayed(LaunchRunnable.create(intent), 1000);
    DistanceUtils.clearClipboard(IpsMap.context);

    // A non-empty groupId means a shared location; otherwise a locationName equal to the
    // ipsmap_dialog_content1 string means a friend's location; anything else counts as a region.
    String eventType = "Location Region";
    if (!TextUtils.isEmpty(IpsMap.groupId)) {
      eventType = "Location Share";
    } else if (!TextUtils.isEmpty(IpsMap.locationName)) {
      if (IpsMap.context.getString(R.string.ipsmap_dialog_content1).equals(IpsMap.locationName)) {
        eventType = "Friend Location";
      }
    }
    AnalyticsTracker.trackLocationShareJoin("Copy", eventType);
  }
}
