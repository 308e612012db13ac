/*
 * Collects feedback after a navigation in a full-width, non-cancelable dialog anchored to the
 * bottom, with four comment checkboxes, a free-text field and a rating bar. Check changes arrive
 * in onCheckedChanged, which recolors the box and adds or removes its comment string in
 * selectedComments. Rating changes go through RatingChangeForwarder, which writes score and
 * ratingBar directly. Callers read the result through getSelectedComments, getContent and
 * getScore, and reset clears the inputs and dismisses.
 */
package com.quarovia.ipsmap.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarovia.ipsmap.R;

import java.util.ArrayList;

public class NavFinishBottomDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    private Dialog dialog;
    private View contentView;
    private Context context;
    private CheckBox checkBox1, checkBox2, checkBox3, checkBox4;
    private EditText contentInput;
    private final ImageView closeImage;
    private final TextView uploadText;

    /**
     * 评论的content
     */
    private ArrayList selectedComments;

    /**
     * 评分
     */
    int score;
    /**
     * Package-private together with score so RatingChangeForwarder can store a new rating and push
     * it back to the bar.
     */
    IpsmapRatingBar ratingBar;

    public NavFinishBottomDialog(Context context,
                                 View.OnClickListener closeClickListener,
                                 View.OnClickListener uploadClickListener){
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_nav_finish_bottom, null);
        checkBox1 = (CheckBox) contentView.findViewById(R.id.cv_checkBox1);
        // All four boxes report to this class's onCheckedChanged, which tells them apart by view
        // id.
        checkBox1.setOnCheckedChangeListener(this);
        checkBox2 = (CheckBox) contentView.findViewById(R.id.cv_checkBox2);
        checkBox2.setOnCheckedChangeListener(this);
        checkBox3 = (CheckBox) contentView.findViewById(R.id.cv_checkBox3);
        checkBox3.setOnCheckedChangeListener(this);
        checkBox4 = (CheckBox) contentView.findViewById(R.id.cv_checkBox4);
        checkBox4.setOnCheckedChangeListener(this);
        contentInput = (EditText) contentView.findViewById(R.id.tv_content);

        uploadText = (TextView) contentView.findViewById(R.id.tv_upload);
        uploadText.setOnClickListener(uploadClickListener);
        closeImage = (ImageView) contentView.findViewById(R.id.iv_close);
        closeImage.setOnClickListener(closeClickListener);
        ratingBar = (IpsmapRatingBar) contentView.findViewById(R.id.rc_rate);
        ratingBar.setOnRatingChangeListener(RatingChangeForwarder.create(this));

        // Comment strings in the order their boxes were checked; getSelectedComments hands out
        // this same list.
        selectedComments = new ArrayList();

        dialog = new Dialog(context, R.style.IpsmapDialogCommon);
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setCanceledOnTouchOutside(false);

        // 获取Dialog的window 去除padding 设置全宽
        Window window = dialog.getWindow();
        // Clearing the decor padding and using MATCH_PARENT width lets the dialog reach both
        // screen edges; WRAP_CONTENT height with bottom gravity keeps it at its content's height
        // along the bottom.
        window.getDecorView().setPadding(0, 0,0,0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        window.setGravity(Gravity.BOTTOM);

        // 设置点击Dialog外, 返回键时Dialog不消失
        dialog.setCancelable(false);
    }

    public void show(){
        if (dialog.isShowing()){
            return;
        }
        dialog.show();
    }

    /**
     * Does nothing unless the dialog is showing. Unchecking each box fires onCheckedChanged, which
     * removes that box's comment from selectedComments, so the list is emptied through these calls
     * rather than cleared directly. Within this class this is the only place the dialog is
     * dismissed.
     */
    public void reset(){
        if (dialog != null && dialog.isShowing()){
            ratingBar.setCountSelected(0);
            checkBox1.setChecked(false);
            checkBox2.setChecked(false);
            checkBox3.setChecked(false);
            checkBox4.setChecked(false);
            contentInput.setText("");
            dialog.dismiss();
        }
    }
    
    public ArrayList getSelectedComments() {
        return selectedComments;
    }
    
    public String getContent() {
        // Returns the text as typed, an empty string when nothing was entered.
        return contentInput.getText().toString();
    }
    
    public int getScore() {
        return score;
    }
    
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.cv_checkBox1) {
            if(checkBox1.isSelected()) {
                checkBox1.setTextColor(context.getResources().getColor(R.color.ipsmap_white));
                if(selectedComments.contains(context.getString(R.string.ipsmap_comment1))) {
                    return;
                }
                selectedComments.add(context.getString(R.string.ipsmap_comment1));
            } else {
                checkBox1.setTextColor(context.getResources().getColor(R.color.ipsmap_tvGrey));
                selectedComments.remove(context.getString(R.string.ipsmap_comment1));
            }
        } else if(view.getId() == R.id.cv_checkBox2) {
            if(checkBox2.isSelected()) {
                checkBox2.setTextColor(context.getResources().getColor(R.color.ipsmap_white));
                if(selectedComments.contains(context.getString(R.string.ipsmap_comment2))) {
                    return;
                }
                selectedComments.add(context.getString(R.string.ipsmap_comment2));
            } else {
                checkBox2.setTextColor(context.getResources().getColor(R.color.ipsmap_tvGrey));
                selectedComments.remove(context.getString(R.string.ipsmap_comment2));
            }
        } else if(view.getId() == R.id.cv_checkBox3) {
            if(checkBox3.isSelected()) {
                checkBox3.setTextColor(context.getResources().getColor(R.color.ipsmap_white));
                if(selectedComments.contains(context.getString(R.string.ipsmap_comment3))) {
                    return;
                }
                selectedComments.add(context.getString(R.string.ipsmap_comment3));
            } else {
                checkBox3.setTextColor(context.getResources().getColor(R.color.ipsmap_tvGrey));
                selectedComments.remove(context.getString(R.string.ipsmap_comment3));
            }
        } else if(view.getId() == R.id.cv_checkBox4) {
            if(checkBox4.isSelected()) {
                checkBox4.setTextColor(context.getResources().getColor(R.color.ipsmap_white));
                if(selectedComments.contains(context.getString(R.string.ipsmap_comment4))) {
                    return;
                }
                selectedComments.add(context.getString(R.string.ipsmap_comment4));
            } else {
                checkBox4.setTextColor(context.getResources().getColor(R.color.ipsmap_tvGrey));
                selectedComments.remove(context.getString(R.string.ipsmap_comment4));
            }
        }
    }
    
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if(compoundButton.getId() == R.id.cv_checkBox1) {
            if(b) {
                checkBox1.setTextColor(context.getResources().getColor(R.color.ipsmap_white));
                selectedComments.add(context.getString(R.string.ipsmap_comment1));
            } else {
                checkBox1.setTextColor(context.getResources().getColor(R.color.ipsmap_tvGrey));
                selectedComments.remove(context.getString(R.string.ipsmap_comment1));
            }
        } else if(compoundButton.getId() == R.id.cv_checkBox2) {
            if(!b) {
                checkBox2.setTextColor(context.getResources().getColor(R.color.ipsmap_tvGrey));
                selectedComments.remove(context.getString(R.string.ipsmap_comment2));
            } else {
                checkBox2.setTextColor(context.getResources().getColor(R.color.ipsmap_white));
                selectedComments.add(context.getString(R.string.ipsmap_comment2));
            }
        } else if(compoundButton.getId() == R.id.cv_checkBox3) {
            if(b) {
                checkBox3.setTextColor(context.getResources().getColor(R.color.ipsmap_white));
                selectedComments.add(context.getString(R.string.ipsmap_comment3));
            } else {
                checkBox3.setTextColor(context.getResources().getColor(R.color.ipsmap_tvGrey));
                selectedComments.remove(context.getString(R.string.ipsmap_comment3));
            }
        } else if(compoundButton.getId() == R.id.cv_checkBox4) {
            if(b) {
                checkBox4.setTextColor(context.getResources().getColor(R.color.ipsmap_white));
                selectedComments.add(context.getString(R.string.ipsmap_comment4));
            } else {
                checkBox4.setTextColor(context.getResources().getColor(R.color.ipsmap_tvGrey));
                selectedComments.remove(context.getString(R.string.ipsmap_comment4));
            }
        }
    }
    
}
