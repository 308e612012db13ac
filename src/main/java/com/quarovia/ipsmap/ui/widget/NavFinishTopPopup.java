/*
 * Shows a full-width, non-focusable popup at the top of the screen with the start, target and
 * distance/time of a finished navigation, and recolors the status bar while it is up. The setters
 * write labelled text into the views and keep the raw region names for the getters. hide clears
 * the views and restores the status bar color. The context must be an Activity, since show and
 * hide cast it for StatusBarUtils.
 */
package com.quarovia.ipsmap.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.utils.StatusBarUtils;
import com.quarovia.location.ipsmap.utils.ScreenUtils;

/**
 * 结束导航页面的popup
 */

public class NavFinishTopPopup {

    private View contentView;
    private Context context;
    private PopupWindow popupWindow;
    private TextView startRegionText, targetRegionText, distanceTimeText;
    private String startRegion;
    private String targetRegion;

    public NavFinishTopPopup(Context context){
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_nav_finish_top, null);
        startRegionText = (TextView) contentView.findViewById(R.id.tv_start_region);
        targetRegionText = (TextView) contentView.findViewById(R.id.tv_target_region);
        distanceTimeText = (TextView) contentView.findViewById(R.id.tv_distance_time);

        popupWindow = new PopupWindow(contentView, ScreenUtils.getScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(false);

        popupWindow.setAnimationStyle(R.style.IpsmapDialogTop);
    }

    public void show(View parent){
        if (popupWindow.isShowing()){
            return;
        }
        // The status bar only turns green when the popup actually opens; an already showing popup
        // returns before this.
        popupWindow.showAtLocation(parent, Gravity.TOP, 0,0);
        // 状态栏的颜色更新
        StatusBarUtils.setStatusBarColor((Activity) context, context.getResources().getColor(R.color.ipsmap_tvGreen7));
    }

    // 设置开始区域
    public void setStartRegion(String region){
        // The raw name is kept apart from the prefixed label so getStartRegion returns it without
        // the prefix.
        startRegion = region;
        startRegionText.setText(context.getString(R.string.ipsmap_start_postion) + region);
    }

    // 获取开始地点
    public String getStartRegion(){
        return startRegion;
    }

    // 设置目标区域
    public void setTargetRegion(String region){
        targetRegion = region;
        targetRegionText.setText(context.getString(R.string.ipsmap_target) + region);
    }

    public String getTargetRegion(){
        return targetRegion;
    }

    /**
     * The string is shown exactly as passed, with no prefix added.
     */
    public void setDistanceTime(String percent){
        distanceTimeText.setText(percent);
    }

    /**
     * Clears only the text views; startRegion and targetRegion keep their values, so the getters
     * still return them after hiding.
     */
    public void hide(){
        if (popupWindow != null && popupWindow.isShowing()){
            startRegionText.setText("");
            targetRegionText.setText("");
            distanceTimeText.setText("");
            popupWindow.dismiss();
            // 状态栏的颜色更新
            StatusBarUtils.setStatusBarColor((Activity) context, context.getResources().getColor(R.color.ipsmap_colorPrimaryDark));
        }
    }
}
