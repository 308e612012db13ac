/*
 * Wraps a view that sits in a CoordinatorLayout as a bottom sheet showing a location line with
 * send and share actions. The constructor wires the views, sizes the sheet and takes over its
 * BottomSheetBehavior; show, hide and toggle then drive the behavior's state. currentHeight is
 * shared by the state callback, hide and getCurrentHeight, so callers can read how much of the
 * screen the sheet is taken to cover.
 */
package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.utils.LogUtils;
import com.quarovia.location.ipsmap.utils.ScreenUtils;

/**
 * 底部面板
 */

public class BottomSheetPanel {

    /**
     * Taken from the view in the constructor and reattached to the replacement layout params, so
     * every state call below goes to the same behavior.
     */
    private BottomSheetBehavior sheetBehavior;
    private View contentView;
    private TextView locationText;
    private LinearLayout lineLayout;
    private Context contentContext;
    private int peekHeight;

    public int getCurrentHeight() {
        return currentHeight;
    }

    /**
     * Height in px the panel is taken to occupy: 90 dp at start and when expanded, 25 dp when
     * collapsed, 0 when hidden. Dragging and settling leave it unchanged, and the callback only
     * records states once setStateChangeListener has run.
     */
    private int currentHeight;

    public BottomSheetPanel(Context context, View view, String location, View.OnClickListener sendClickListener, View.OnClickListener shareClickListener){

        this.contentContext = context;
        this.contentView = view;

        // Clicking the line strip flips the sheet between expanded and collapsed through toggle().
        lineLayout = (LinearLayout) contentView.findViewById(R.id.ll_line);
        lineLayout.setOnClickListener(PanelToggleClickListener.create(this));

        locationText = (TextView) contentView.findViewById(R.id.tv_loc);
        locationText.setText(location);

        contentView.findViewById(R.id.tv_send_my_loc).setOnClickListener(sendClickListener);

        contentView.findViewById(R.id.tv_loc_share).setOnClickListener(shareClickListener);

        // 90 dp is both the layout height of the sheet and the value currentHeight reports for the
        // expanded state.
        peekHeight = ScreenUtils.dpToPx(contentContext, 90);
        currentHeight = peekHeight;
        // from() reads the behavior out of the view's current CoordinatorLayout params, so the
        // view must already be declared with a BottomSheetBehavior or this throws; it has to run
        // before the params are replaced below.
        sheetBehavior = BottomSheetBehavior.from(contentView);

        // 设置Bottom Sheet的布局属性
        int padding = ScreenUtils.dpToPx(contentContext, 16);
        // Width is the screen width minus 16 dp on each side; e.g. if 16 dp comes out as 48 px on
        // a 1080 px screen, the sheet is 984 px wide with 48 px left and right.
        CoordinatorLayout.LayoutParams bottomSheetParams = new CoordinatorLayout.LayoutParams(ScreenUtils.getScreenWidth(contentContext) - 2*padding, peekHeight);
        bottomSheetParams.setMargins(padding, 0 ,padding,0);
        // New params carry no behavior of their own, so the one fetched above is put back; without
        // it the view would lose its bottom-sheet handling.
        bottomSheetParams.setBehavior(sheetBehavior);
        view.setLayoutParams(bottomSheetParams);
    }

    public interface OnStateChangeListener{
        void onStateChanged(int newState);
    }

    /**
     * 对底部的一些状态进行监听
     */
    public void setStateChangeListener(final OnStateChangeListener listener){
        // setBottomSheetCallback holds a single callback, so calling this again replaces the
        // previous listener.
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                try {
                    switch (newState) {
                        case BottomSheetBehavior.STATE_HIDDEN:
                            currentHeight = 0;
                            break;
                        case BottomSheetBehavior.STATE_COLLAPSED:
                            currentHeight = ScreenUtils.dpToPx(contentContext, 25);
                            break;
                        case BottomSheetBehavior.STATE_EXPANDED:
                            currentHeight = peekHeight;
                            break;
                    }
                    // The listener runs after currentHeight is updated, so getCurrentHeight
                    // already returns the new value inside it. Any exception, including from a
                    // null listener, is caught and only logged.
                    listener.onStateChanged(newState);
                } catch (Exception e) {
                    LogUtils.warn("bottomSheet", e.toString());
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    public void setLocation(String location){
        locationText.setText(location);
    }

    /**
     * 显示状态
     */
    public void show(){
        // Hideable is switched off before expanding so the shown sheet cannot be swiped away.
        if (sheetBehavior != null){
            sheetBehavior.setHideable(false);
            contentView.setVisibility(View.VISIBLE);
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * 隐藏
     */
    public void hide(){
        // Hideable is turned on first because the behavior only takes STATE_HIDDEN on a hideable
        // sheet. currentHeight is zeroed even when the sheet was already hidden.
        if (sheetBehavior != null && sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN){
            sheetBehavior.setHideable(true);
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        currentHeight = 0;
    }

    /**
     * 控制折叠
     */
    public void toggle(){
        // Only expanded and collapsed swap; a hidden, dragging or settling sheet is left as it is.
        if (sheetBehavior != null && sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }else if(sheetBehavior != null && sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED){
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
