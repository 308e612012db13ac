/*
 * Opens a messaging compose screen with no recipient and the text already filled in.
 */
package com.quarovia.ipsmap.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares a text through the phone's messaging app.
 */
public class ShareHelper {
    public void shareByMessage(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", text);
        // This flag is needed when the context is not an Activity; without it, startActivity
        // throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
