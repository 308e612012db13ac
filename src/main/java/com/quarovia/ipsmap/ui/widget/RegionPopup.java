/*
 * Bottom popup describing a selected map region, with a title, a floor line and an optional bar.
 * The bar's navigation and share buttons call the listeners given to the constructor. Callers fill
 * the popup through setTitle and setFloorName and read the shown text back through getRegionName
 * and getFloorName. Each show works out the bar's visibility again from IpsMap's share callback.
 */
package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarovia.ipsmap.IpsMap;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.utils.SpanUtils;
import com.quarovia.location.ipsmap.utils.ScreenUtils;

public class RegionPopup {
    private TextView titleView;
    private TextView floorView;
    private LinearLayout bottomLayout;
    private View view;
    private PopupWindow popupWindow;
    private Context context;

    public RegionPopup(Context context, View.OnClickListener navigationListener, View.OnClickListener shareListener) {
        this.context = context;
        this.view = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_region, null);
        this.titleView = (TextView) this.view.findViewById(R.id.tv_region_name);
        this.floorView = (TextView) this.view.findViewById(R.id.tv_floor_name);
        this.bottomLayout = (LinearLayout) this.view.findViewById(R.id.ll_bottom);
        this.view.findViewById(R.id.iv_nav).setOnClickListener(navigationListener);
        this.view.findViewById(R.id.tv_send_loc).setOnClickListener(shareListener);
        // The popup spans the full screen width and wraps its height. It is not focusable, so
        // touches still reach the map behind it.
        this.popupWindow = new PopupWindow(this.view, ScreenUtils.getScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        this.popupWindow.setOutsideTouchable(false);
        this.popupWindow.setAnimationStyle(R.style.IpsmapDialogBottom);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
    }

    public void show(View anchorView) {
        // An already showing popup returns here, so the bar's visibility is not worked out again
        // until the popup is dismissed and shown again.
        if (this.popupWindow.isShowing()) {
            return;
        }
        // The navigation and share bar is GONE unless IpsMap.getShareCallback() returns
        // non-null; otherwise it is VISIBLE.
        if (IpsMap.getShareCallback() == null) {
            this.bottomLayout.setVisibility(View.GONE);
        } else {
            this.bottomLayout.setVisibility(View.VISIBLE);
        }
        // The popup sits along the bottom edge of the anchor's window.
        this.popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }

    public void setTitle(String title) {
        CharSequence highlight;
        if (title.contains("(") && title.contains(")")) {
            // When both brackets appear, the text from the last '(' to the end is greyed. For
            // "Hall (East)" that is index 5 to 11, the text "(East)". A null title throws.
            highlight = SpanUtils.highlight(this.context, title, title.lastIndexOf("("), title.length(), R.color.ipsmap_tvGrey3);
            this.titleView.setText(highlight);
            return;
        }
        highlight = title;
        this.titleView.setText(highlight);
    }

    /**
     * A value set here lasts only until the next show, which resets visibility from the share
     * callback.
     */
    public void setBottomVisible(boolean isVisible) {
        this.bottomLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public String getRegionName() {
        // Returns the plain text, including any bracketed part, without highlighting.
        return this.titleView.getText().toString();
    }

    public void setFloorName(String floorName) {
        this.floorView.setText(floorName);
    }

    public String getFloorName() {
        String at_floor = this.floorView.getText().toString();
        // When the text starts with the ipsmap_key_at string, only the first character is dropped,
        // whatever that string's length.
        if (at_floor.startsWith(this.context.getString(R.string.ipsmap_key_at))) {
            return at_floor.substring(1, at_floor.length());
        }
        return at_floor;
    }
}
