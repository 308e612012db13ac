/*
 * Routes JPush broadcasts by action. A registration logs the id. A custom message is forwarded
 * in-process, but only while MainActivity.isActive is set. An opened notification starts
 * LoginActivity with the whole notification Bundle. Any other action is only logged.
 */
package com.belvalin.android.healthcity_wonders.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.belvalin.android.healthcity_wonders.ui.MainActivity;
import com.belvalin.android.healthcity_wonders.ui.login.LoginActivity;
import com.belvalin.android.module.utils.LogUtil;

/**
 * 极光推送接收：a custom message goes on to MainActivity while it is in front; an opened
 * notification starts the login page with the notification's Bundle as "JPush", which opens its
 * page after login.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            LogUtil.info("JPush", "registrationId:" + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            processCustomMessage(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Intent login = new Intent(context, LoginActivity.class);
            // The whole notification Bundle travels as a single nested extra.
            login.putExtra("JPush", bundle);
            // NEW_TASK is needed because a receiver's context is not an Activity. CLEAR_TOP closes
            // any activities above an already running LoginActivity in its task.
            login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(login);
        } else {
            LogUtil.info("JPush", "unhandled:" + intent.getAction());
        }
    }

    private void processCustomMessage(Context context, Bundle bundle) {
        // While MainActivity is not active, the message is dropped: it is neither broadcast nor
        // queued.
        if (MainActivity.isActive) {
            Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
            msgIntent.putExtra(MainActivity.MESSAGE_EXTRA, bundle.getString(JPushInterface.EXTRA_MESSAGE));
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // Extras are attached only when non-blank, so MainActivity sees a missing extra rather
            // than an empty string.
            if (!PushUtils.isEmpty(extras)) {
                msgIntent.putExtra(MainActivity.EXTRAS_EXTRA, extras);
            }
            // Goes through the local manager, so only receivers registered with it in this process
            // get the message.
            BroadcastHelper.getInstance(context).sendBroadcast(msgIntent);
        }
    }
}
