/*
 * Hosts the app's fragment stack. onCreate sets up the window and layout, starts JPush, registers
 * the stored username as the push alias and registers a receiver for custom push messages. It
 * loads MainFragment as the root only on a fresh start, then checks for an update. The static
 * isActive flag is true only between onResume and onPause. onDestroy clears the stored cookie and
 * unregisters the receiver that onCreate registered, so those two calls must stay paired.
 */
package com.belvalin.android.healthcity_wonders.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.belvalin.android.healthcity_wonders.AppApplication;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.jpush.BroadcastHelper;
import com.belvalin.android.healthcity_wonders.jpush.PushHelper;
import com.belvalin.android.healthcity_wonders.jpush.PushUtils;
import com.belvalin.android.healthcity_wonders.ui.main.MainFragment;
import com.belvalin.android.healthcity_wonders.utils.WindowHelper;
import com.belvalin.android.module.update.UpdateChecker;
import com.belvalin.android.module.utils.ActivityCollector;
import com.belvalin.android.module.utils.LogUtil;
import com.belvalin.android.module.utils.SharedPrefsUtils;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class MainActivity extends SupportActivity {

    //for receive customer msg from jpush server
    private MessageReceiver messageReceiver;
    /**
     * Action the inner receiver filters on; such a broadcast carries the message text under
     * MESSAGE_EXTRA and optional extras under EXTRAS_EXTRA.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String TITLE_EXTRA = "title";
    public static final String MESSAGE_EXTRA = "message";
    public static final String EXTRAS_EXTRA = "extras";
    /**
     * Set true in onResume and false in onPause; it is static, so every instance and any other
     * class see the same value.
     */
    public static boolean isActive = false;


    /**
     * Incremented before each alias request and passed to PushHelper.send, so the first request in
     * a fresh process uses 2.
     */
    public static int aliasCounter = 1;

    private void initJPush(){
        JPushInterface.init(getApplicationContext());
    }

    /**
     * Reads the saved username, defaulting to an empty string. Only a non-empty name is sent to
     * PushHelper as the alias; otherwise nothing is sent and aliasCounter stays unchanged.
     */
    private void setJPushAlias(){
        LogUtil.info("alias====");
        String username = ((String) SharedPrefsUtils.get(AppApplication.getAppContext(),
                getString(R.string.username), ""));
        LogUtil.info("username===","" + username);
        if(TextUtils.isEmpty(username)){
            return ;
        }
        PushHelper.PushParams params = new PushHelper.PushParams();
        //设置别名：
        params.action = PushHelper.ACTION_SET;
        aliasCounter++;
        params.alias = username;
        params.aliasAction = true;
        PushHelper.getInstance().send(getApplicationContext(), aliasCounter, params);
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        // 设置横向
        return new DefaultHorizontalAnimator();
    }

    public void registerMessageReceiver() {
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        // Registered through BroadcastHelper, so onDestroy must unregister this same receiver
        // instance through the same helper.
        BroadcastHelper.getInstance(this).registerReceiver(messageReceiver, filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowHelper.init(this);
        setContentView(R.layout.activity_main);
        initJPush();
        setJPushAlias();
        registerMessageReceiver();
        // On recreation the fragment stack comes back from the saved state, so the root is loaded
        // only on a fresh start; this avoids stacking a second MainFragment.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, MainFragment.newInstance());
        }

        //check OTA
        UpdateChecker.checkUpdate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.info("MAIN", "===onDestroy");
        // Writes an empty cookie so the next launch starts without a stored one; the read-back
        // below only logs what is now stored.
        SharedPrefsUtils.put(AppApplication.getAppContext(),getString(R.string.cookie), "");
      String cookie = (String) SharedPrefsUtils.get(AppApplication.getAppContext(), getString(R.string.cookie), "");
        LogUtil.info("==ll1",cookie);
        ActivityCollector.removeActivity(this);
        BroadcastHelper.getInstance(this).unregisterReceiver(messageReceiver);
    }

    @Override
    protected void onPause() {
        isActive = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        isActive = true;
        super.onResume();
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String message = intent.getStringExtra(MESSAGE_EXTRA);
                    String extras = intent.getStringExtra(EXTRAS_EXTRA);
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append("message : " + message + "\n");
                    if (!PushUtils.isEmpty(extras)) {
                        showMsg.append("extras : " + extras + "\n");
                    }
                    LogUtil.info("JPush===",showMsg.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
