/*
 * Bottom share sheet offering WeChat, QQ and text-message entries for a title, description, URL
 * and thumbnail. The three share entries route to this class's onClick and the cancel entry routes
 * to dismiss. Every path that closes the popup goes through dismiss, which notifies the caller's
 * cancel listener before closing. The type string picks the default thumbnail and the analytics
 * label.
 */
package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.quarovia.ipsmap.IpsMap;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.share.ShareHelper;
import com.quarovia.location.ipsmap.utils.AnalyticsTracker;
import com.quarovia.location.ipsmap.utils.ScreenUtils;

public class SharePopup implements View.OnClickListener {
    private Context context;
    private Bitmap thumbnail;
    private View contentView;
    private PopupWindow popupWindow;
    private String title;
    private String description;
    private String url;
    private String type;
    private ShareHelper shareHelper;
    private View.OnClickListener cancelListener;

    public SharePopup(Context context, String title, String description, String url, Bitmap thumbnail, String type, View.OnClickListener cancelListener) {
        this.context = context;
        this.title = title;
        this.description = description;
        this.url = url;
        this.thumbnail = thumbnail;
        this.type = type;
        this.cancelListener = cancelListener;
        // When no thumbnail is given, type "locShare" loads the location-share image and any other
        // non-null type loads the region image. A null type leaves the thumbnail null until a
        // WeChat share loads the logo.
        if (this.thumbnail == null && type != null) {
            if (type.equals("locShare")) {
                this.thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.ipsmap_share_loc_share);
            } else {
                this.thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.ipsmap_share_region);
            }
        }
        this.shareHelper = new ShareHelper();
        this.contentView = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_share, null);
        this.contentView.findViewById(R.id.ll_wechat).setOnClickListener(this);
        this.contentView.findViewById(R.id.ll_qq).setOnClickListener(this);
        this.contentView.findViewById(R.id.ll_msg).setOnClickListener(this);
        this.contentView.findViewById(R.id.tv_cancel).setOnClickListener(DismissShareClickListener.create(this));
        // Built with the non-focusable constructor. It is the screen width minus 32 dp wide and
        // 135 dp high, the same height getPopupHeight reports.
        this.popupWindow = new PopupWindow(this.contentView, ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 32.0f), ScreenUtils.dpToPx(context, 135.0f));
        this.popupWindow.setOutsideTouchable(false);
        this.popupWindow.setAnimationStyle(R.style.IpsmapDialogBottom);
    }

    public void show(View rootView) {
        if (!this.popupWindow.isShowing()) {
            this.popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }
    }

    public boolean isShowing() {
        return this.popupWindow.isShowing();
    }

    public void dismiss() {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            // The cancel listener runs only when the popup is showing, and it receives the cancel
            // view. The listener must be non-null here.
            this.cancelListener.onClick(this.contentView.findViewById(R.id.tv_cancel));
            this.popupWindow.dismiss();
        }
    }

    public int getPopupHeight() {
        return ScreenUtils.dpToPx(this.context, 135.0f);
    }

    @Override
    public void onClick(View view) {
        String shareSource;
        if (view.getId() == R.id.ll_wechat) {
            // Analytics labels: "locRegion" gives Location Region, "myLocation" gives Friend
            // Location and "locShare" gives Location Share. Any other type, including null, is not
            // tracked.
            if (this.type == null || !this.type.equals("locRegion")) {
                if (this.type != null && this.type.equals("myLocation")) {
                    shareSource = "Friend Location";
                    AnalyticsTracker.trackLocationShare("Wechat", shareSource);
                } else if (this.type != null && this.type.equals("locShare")) {
                    shareSource = "Location Share";
                    AnalyticsTracker.trackLocationShare("Wechat", shareSource);
                }
            } else {
                shareSource = "Location Region";
                AnalyticsTracker.trackLocationShare("Wechat", shareSource);
            }
            // Sharing needs IpsMap.getShareCallback() to be non-null. The popup still closes when
            // it is null.
            if (IpsMap.getShareCallback() != null) {
                if (this.thumbnail == null) {
                    this.thumbnail = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ipsmap_logo);
                }
                IpsMap.getShareCallback().onShare(this.title, this.description, this.url, this.thumbnail);
            }
        } else if (view.getId() != R.id.ll_qq) {
            if (view.getId() == R.id.ll_msg) {
                // Text-message sharing sends only the title.
                this.shareHelper.shareByMessage(this.context, this.title);
            } else {
                // Clicks from any other view return here and leave the popup open.
                return;
            }
        }
        dismiss();
    }
}
