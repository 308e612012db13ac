/*
 * Builds a centered dialog about a parked car from CarCheckData, showing how long the car has been
 * parked, the floor and region, the parking time and a price line. A stop button saves the title
 * and swaps the car details for a confirm/cancel panel, and cancel swaps back and restores the
 * title. Confirm and the find-car button call the caller's listeners. The duration is computed
 * once in the constructor from the record's update time, so it does not advance while the dialog
 * stays open. show needs the context to be an Activity that has window focus.
 */
package com.quarovia.ipsmap.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.dto.CarCheckData;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 寻车
 */

public class FindCarDialog {
    private Context context;
    private View view;
    private LinearLayout findCarLayout;
    private ImageView closeIcon;
    private TextView titleText;
    private TextView carFloorText;
    private TextView carRegionText;
    private Dialog dialog;
    private TextView findCarButton;
    private TextView stopTimeText;
    private TextView priceText;
    private final TextView stopButton;
    private LinearLayout finishLayout;
    private TextView confirmText;
    private TextView cancelText;
    /**
     * Title text saved when the stop panel opens, and restored by cancel.
     */
    private CharSequence savedTitle;

    public FindCarDialog(Context context, CarCheckData carCheckData, View.OnClickListener listener, View.OnClickListener confirmListener) {
        this.context = context;
        String regionName = carCheckData.getRegionName();
        String floor = carCheckData.getFloor();
        Date date = carCheckData.getUpdatedAt();
        // The parking time is shown as year-month-day hour:minute. A null update time leaves
        // nothing after the label.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateString = "";
        if (date != null) {
            dateString = formatter.format(date);
        }
        view = LayoutInflater.from(context).inflate(R.layout.ipsmap_find_car, null);
        findCarLayout = (LinearLayout) view.findViewById(R.id.ll_find_car);
        closeIcon = (ImageView) view.findViewById(R.id.iv_close_find_car);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        carFloorText = (TextView) view.findViewById(R.id.tv_car_floor);
        carRegionText = (TextView) view.findViewById(R.id.tv_car_resgion);
        findCarButton = (TextView) view.findViewById(R.id.tv_tofindcar);
        stopTimeText = (TextView) view.findViewById(R.id.tv_stop_car_time);
        priceText = (TextView) view.findViewById(R.id.tv_price);
        stopButton = (TextView) view.findViewById(R.id.tv_stop);
        // Opening the stop panel hides the details and the stop button. finishLayout is assigned
        // further down, before any click can run.
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savedTitle = titleText.getText();
                titleText.setText(R.string.ipsmap_stop_service);
                findCarLayout.setVisibility(View.GONE);
                finishLayout.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
            }
        });
        finishLayout = (LinearLayout) view.findViewById(R.id.ll_finsh_find_car);
        confirmText = (TextView) view.findViewById(R.id.tv_confirm);
        cancelText = (TextView) view.findViewById(R.id.tv_cancle);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the title saved by the stop button and shows the details again.
                titleText.setText(savedTitle);
                finishLayout.setVisibility(View.GONE);
                findCarLayout.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.VISIBLE);
            }
        });
        confirmText.setOnClickListener(confirmListener);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindCarDialog.this.dismiss();
            }
        });

        stopTimeText.setText(context.getString(R.string.ipsmap_stop_car_time) + dateString);

        Date beginDate = carCheckData.getUpdatedAt();
        Date endDate = new Date();
        // A null update time leaves the difference at zero, which the zero-minute case below shows
        // as one minute.
        long diff = 0;
        if (beginDate != null) {
            diff = endDate.getTime() - beginDate.getTime();
        }
        // Milliseconds are truncated to whole minutes; e.g. 150000 ms gives 2.
        int minutes = (int) (diff / 60 / 1000);
        String value = minutes + "";
        if (minutes < 60) {
            // Less than one minute is shown as 1 minute, not 0.
            if (minutes == 0) {
                titleText.setText(context.getString(R.string.ipsmap_stop_car_timelong) + "1" + context.getString(R.string.ipsmap_minues));
            } else {
                titleText.setText(context.getString(R.string.ipsmap_stop_car_timelong) + minutes + context.getString(R.string.ipsmap_minues));
            }
        } else if (minutes >= 60 && minutes < 24 * 60) {
            // From one hour up to just under a day, hours and minutes are shown; e.g. 90 minutes
            // gives 1 hour 30 minutes.
            int h = minutes / 60;
            int m = minutes - h * 60;
            titleText.setText(context.getString(R.string.ipsmap_stop_car_timelong) + h + context.getString(R.string.ipsmap_hour) + m + context.getString(R.string.ipsmap_minues));
        } else if (minutes >= 24 * 60) {
            // A day or more shows days and the remaining whole hours, and drops the minutes; e.g.
            // 1500 minutes gives d = 1 and h = (1500 - 1440) / 60 = 1.
            int d = minutes / (24 * 60);
            int h = (minutes - d * 60 * 24) / 60;
            titleText.setText(context.getString(R.string.ipsmap_stop_car_timelong) + d + context.getString(R.string.ipsmap_day) + h + context.getString(R.string.ipsmap_hour));
        }
        findCarButton.setOnClickListener(listener);
        // The floor label reads as a white prefix, then the orange floor value, then a white
        // suffix. All three are appended after any text the view already holds.
        appendWhiteText(context.getString(R.string.ipsmap_car_location_2), carFloorText);
        appendOrangeText(floor, carFloorText);
        appendWhiteText(context.getString(R.string.ipsmap_floor), carFloorText);
        // The region name is set at 60 px and the text after it at 30 px. AbsoluteSizeSpan sizes
        // are in pixels here because no dip flag is passed.
        appendSizedText(carRegionText, regionName, 60);
        appendSizedText(carRegionText, context.getString(R.string.ipsmap_near), 30);

        if (!TextUtils.isEmpty("0")) {
            priceText.setText(context.getString(R.string.ipsmap_cost) + "0" + context.getString(R.string.ipsmap_yue_hour));
        } else {
            priceText.setText(context.getString(R.string.ipsmap_cost) + "    " + 0 + context.getString(R.string.ipsmap_yue_hour));
        }

        dialog = new Dialog(context, R.style.IpsmapDialogDimEnabled);
        // Wrap-content window, centered, with 20 px of decor padding. Touches outside it close it.
        dialog.setContentView(view, new ViewGroup.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        Window win = dialog.getWindow();
        win.getDecorView().setPadding(20, 20, 20, 20);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        win.setGravity(Gravity.CENTER);
    }

    /**
     * Spans the whole text with an absolute pixel size, then appends it to the view.
     */
    private void appendSizedText(TextView textView, String text, int size) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(
                new AbsoluteSizeSpan(size),
                0, text.length(),
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(spannableString);
    }

    /**
     * Colors the whole text with the orange color resource before appending it.
     */
    private void appendOrangeText(String text, TextView textView) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(
                new ForegroundColorSpan(context.getResources().getColor(R.color.ipsmap_tvOrg1)),
                0, text.length(),
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(spannableString);
    }

    private void appendWhiteText(String text, TextView textView) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(
                new ForegroundColorSpan(Color.WHITE),
                0, text.length(),
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(spannableString);
    }

    public void show() {
        if (dialog.isShowing()) {
            return;
        }
        // Without window focus the call returns without showing anything.
        if (((Activity) context).hasWindowFocus()) {
            dialog.show();
        }
    }

    public void dismiss() {
        // Only a dialog that is showing is dismissed; otherwise nothing happens.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
