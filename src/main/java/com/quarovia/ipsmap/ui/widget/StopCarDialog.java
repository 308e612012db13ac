/*
 * Centred dialog recording where a car was parked, with a floor line, a region line, a parking
 * time and an hourly price. It also has a re-park action from the caller's listener and a close
 * icon. The constructor builds the styled text once, and setFloor, setRegion and updateTime
 * rebuild single lines later. show and dismiss check isShowing, so repeated calls do nothing.
 */
package com.quarovia.ipsmap.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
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
import android.widget.TextView;

import com.quarovia.ipsmap.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StopCarDialog {
    private Context context;
    private View contentView;
    private TextView floorView;
    private TextView regionView;
    private TextView reStopView;
    private TextView timeView;
    private TextView priceView;
    private ImageView closeIcon;
    private Dialog dialog;
    private final TextView titleView;

    public StopCarDialog(Context context, String carRegion, String carFloor, String price, View.OnClickListener reStopCarClickListener, View.OnClickListener navigationClickListener) {
        this.context = context;
        this.contentView = LayoutInflater.from(context).inflate(R.layout.ipsmap_stop_car, null);
        this.closeIcon = (ImageView) this.contentView.findViewById(R.id.iv_close_find_car);
        this.floorView = (TextView) this.contentView.findViewById(R.id.tv_car_floor);
        this.regionView = (TextView) this.contentView.findViewById(R.id.tv_car_resgion);
        this.reStopView = (TextView) this.contentView.findViewById(R.id.tv_re_stop_car);
        this.timeView = (TextView) this.contentView.findViewById(R.id.tv_stop_car_time);
        this.titleView = (TextView) this.contentView.findViewById(R.id.tv_title);
        this.priceView = (TextView) this.contentView.findViewById(R.id.tv_price);
        this.closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StopCarDialog.this.dismiss();
            }
        });
        this.reStopView.setOnClickListener(reStopCarClickListener);
        // The floor line is a white label, an orange floor value and a white suffix, appended in
        // that order. setFloor repeats the same three steps.
        appendWhiteText(context.getString(R.string.ipsmap_car_location_2), this.floorView);
        appendColoredText(carFloor, this.floorView);
        appendWhiteText(context.getString(R.string.ipsmap_floor), this.floorView);
        // The region value is drawn at 60 px, followed by the "near" label at 30 px, because
        // AbsoluteSizeSpan(int) takes pixels.
        appendSizedText(this.regionView, carRegion, 60);
        appendSizedText(this.regionView, context.getString(R.string.ipsmap_near), 30);
        Date currentTime = new Date();
        // The timestamp is taken at construction, to the minute, in the device's default time
        // zone. updateTime overwrites it with the current time in the same format.
        this.timeView.setText(context.getString(R.string.ipsmap_stop_car_time) + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(currentTime));
        // A null or empty price shows as 0 between the same label and per-hour suffix.
        if (!TextUtils.isEmpty(price)) {
            this.priceView.setText(context.getString(R.string.ipsmap_cost_stop_car) + price + context.getString(R.string.ipsmap_yue_hour));
        } else {
            this.priceView.setText(context.getString(R.string.ipsmap_cost_stop_car) + 0 + context.getString(R.string.ipsmap_yue_hour));
        }
        this.dialog = new Dialog(context, R.style.IpsmapDialogDimEnabled);
        // The dialog wraps its content and is centred. A touch outside or the back key closes it.
        this.dialog.setContentView(this.contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = this.dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(layoutParams);
        dialogWindow.setGravity(Gravity.CENTER);
        this.dialog.setCancelable(true);
    }

    private void appendSizedText(TextView textView, String text, int size) {
        SpannableString sp = new SpannableString(text);
        // Styling covers the whole given text. A null text throws.
        sp.setSpan(new AbsoluteSizeSpan(size), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(sp);
    }

    /**
     * Colours the whole text with the ipsmap_tvOrg1 resource. As in the other helpers, a null text
     * throws when the SpannableString is built.
     */
    private void appendColoredText(String text, TextView view) {
        SpannableString sp = new SpannableString(text);
        sp.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.ipsmap_tvOrg1)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.append(sp);
    }

    /**
     * These white runs frame the orange floor value on the floor line.
     */
    private void appendWhiteText(String text, TextView view) {
        SpannableString sp = new SpannableString(text);
        sp.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.append(sp);
    }

    public void updateTime() {
        // Uses the same pattern as the constructor, so the time line reads the same apart from the
        // new minute.
        this.timeView.setText(this.context.getString(R.string.ipsmap_stop_car_time) + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
    }

    public void setFloor(String floor) {
        // Clearing first stops repeated calls from stacking floor lines. After that, the text is
        // rebuilt exactly as in the constructor.
        this.floorView.setText("");
        appendWhiteText(this.context.getString(R.string.ipsmap_car_location_2), this.floorView);
        appendColoredText(floor, this.floorView);
        appendWhiteText(this.context.getString(R.string.ipsmap_floor), this.floorView);
    }

    /**
     * Returns early when the dialog is already showing, so it is not shown twice.
     */
    public void show() {
        if (this.dialog.isShowing()) {
            return;
        }
        this.dialog.show();
    }

    public void setRegion(String region) {
        // Clearing first keeps repeated calls from stacking region text.
        this.regionView.setText("");
        appendSizedText(this.regionView, region, 60);
        appendSizedText(this.regionView, this.context.getString(R.string.ipsmap_near), 30);
    }

    public void dismiss() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    public void showUpdateSuccess(String message) {
        // Sets the title to the fixed update-success string resource.
        this.titleView.setText(this.context.getString(R.string.ipsmap_update_sucess));
    }
}
