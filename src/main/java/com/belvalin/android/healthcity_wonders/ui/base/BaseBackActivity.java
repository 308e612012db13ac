/*
 * Base activity for screens that can be closed by swiping from the left edge, with horizontal
 * slide animations between fragments. Each lifecycle callback calls super first and then logs its
 * name. Logging goes through isLogEnabled, which a subclass can override to return false and
 * silence it.
 */
package com.belvalin.android.healthcity_wonders.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.belvalin.android.module.utils.LogUtil;

import me.yokeyword.fragmentation.SwipeBackLayout;
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;
import me.yokeyword.fragmentation_swipeback.SwipeBackActivity;

public class BaseBackActivity extends SwipeBackActivity {

    private static final String TAG = "BaseBackActivity";

    /**
     * Logs only while isLogEnabled returns true, which here is always unless a subclass overrides
     * it.
     */
    public void logMessage(String message) {
        if (isLogEnabled()) {
            LogUtil.info(message);
        }
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        // 设置横向
        return new DefaultHorizontalAnimator();
    }

    public boolean isLogEnabled() {
        return true;
    }


    @Override
    public boolean swipeBackPriority() {
        return super.swipeBackPriority();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logMessage(TAG + "------onCreate");
        // Restricts the swipe-back gesture to drags that start at the left edge of the screen.
        getSwipeBackLayout().setEdgeOrientation(SwipeBackLayout.EDGE_LEFT);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        logMessage(TAG + "------onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        logMessage(TAG + "------onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        logMessage(TAG + "------onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        logMessage(TAG + "------onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        logMessage(TAG + "------onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        logMessage(TAG + "------onStop");
    }


}
