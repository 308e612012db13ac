/*
 * Shows navigation status in a non-focusable popup pinned to the bottom of the screen: a hint line
 * that alternates with a countdown or pause line, the user's floor, the target and a volume
 * checkbox. The constructor inflates the layout and hands close, info and volume events to the
 * caller's listeners. The setters update the text, and hide restores the default look before
 * dismissing.
 */
package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.utils.ScreenUtils;

/**
 * 导航中的popupwindow
 */

public class NavBottomPopup {
    private View contentView;
    private Context context;
    private PopupWindow popupWindow;
    private TextView hintText, targetText, continueText;
    private final TextView myLocationFloorText;
    private CheckBox volumeCheckBox;

    public NavBottomPopup(Context context,
                          final OnVolumeChangeListener listener,
                          View.OnClickListener onClickListener,
                          View.OnClickListener infoListener){
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_nav_bottom, null);
        hintText = (TextView) contentView.findViewById(R.id.tv_hint);
        myLocationFloorText = (TextView) contentView.findViewById(R.id.tv_my_location_floor);
        targetText = (TextView) contentView.findViewById(R.id.tv_target);
        continueText = (TextView) contentView.findViewById(R.id.tv_continue);
        volumeCheckBox = (CheckBox) contentView.findViewById(R.id.cb_volume);

        // Full screen width by 120 dp; the false last argument makes the popup non-focusable.
        popupWindow = new PopupWindow(contentView, ScreenUtils.getScreenWidth(context), ScreenUtils.dpToPx(context, 120), false);

        contentView.findViewById(R.id.ll_close).setOnClickListener(onClickListener);

        contentView.findViewById(R.id.ll_nav_info).setOnClickListener(infoListener);
        volumeCheckBox.setOnCheckedChangeListener(VolumeCheckedForwarder.create(listener));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.IpsmapDialogBottom);
    }

    public interface OnVolumeChangeListener{
        void onVolumeChanged(boolean volumeOn);
    }

    /**
     * 提示语
     */
    public void setHint(String text){
        // text must not be null because isEmpty() is called on it; either branch leaves the hint
        // showing the given text or nothing.
        if(!text.isEmpty()) {
            hintText.setText(text);
        } else {
            hintText.setText("");
        }
        // The hint and the continue line share one slot: this method shows the hint, while
        // setCountdown and showPauseState show the continue line instead.
        continueText.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
    }

    public void setMyLocationFloor(String floor){
        // The suffix is appended to whatever floor string is passed, e.g. "F2" becomes "F2(当前)".
        myLocationFloorText.setText(floor + "(当前)");
    }

    public void show(View parent){
        if (popupWindow.isShowing()){
            return;
        }
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0,0);
    }

    public void hide(){
        if (popupWindow != null && popupWindow.isShowing()){
            hintText.setText("");
            hintText.setVisibility(View.VISIBLE);
            continueText.setVisibility(View.GONE);
            // Rechecking the box fires VolumeCheckedForwarder, so the volume listener receives
            // onVolumeChanged(true) whenever the box was off.
            volumeCheckBox.setChecked(true);
            popupWindow.dismiss();
        }
    }


    public void setTarget(String target){
        targetText.setText(target);
    }

    public void setCountdown(String count){
        continueText.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.GONE);
        // Label is the start string, then the count, then "s)"; e.g. count "5" gives the resource
        // text followed by "5s)".
        continueText.setText(context.getString(R.string.ipsmap_nav_click_start) + count + "s)");
    }

    public void showPauseState(){
        continueText.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.GONE);
        continueText.setText(R.string.ipsmap_nav_pause);    // 暂停状态
    }
}
