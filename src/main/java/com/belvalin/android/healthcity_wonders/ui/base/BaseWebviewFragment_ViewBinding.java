/*
 * Binds BaseWebviewFragment's views by id and sends clicks on six of them to the fragment's single
 * onClick method. For the two title-bar images, the left, right and title texts and the search
 * field, the constructor looks up the view, casts it to the field type and keeps the raw view in a
 * private field. It then installs a debouncing listener that forwards to target.onClick. The other
 * nine views are bound as fields only. unbind nulls the fragment's fields, then removes each
 * listener through the kept views, so it may run only once.
 */
package com.belvalin.android.healthcity_wonders.ui.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.belvalin.android.healthcity_wonders.R;

public class BaseWebviewFragment_ViewBinding implements Unbinder {
  private BaseWebviewFragment target;

  /**
   * Kept apart from the fragment's fields so unbind can still detach the listeners after those
   * fields are nulled.
   */
  private View imgLeftView;
  private View txtLeftView;
  private View imgRightView;
  private View txtRightView;
  private View txtTitleView;
  private View etSearchView;

  @UiThread
  public BaseWebviewFragment_ViewBinding(final BaseWebviewFragment target, View source) {
    this.target = target;

    View view;
    // The lookup and the type cast are done separately because the raw view is also needed for the
    // listener and the saved field.
    view = Utils.findRequiredView(source, R.id.img_left, "field 'imgLeft' and method 'onClick'");
    target.imgLeft = Utils.castView(view, R.id.img_left, "field 'imgLeft'", ImageView.class);
    imgLeftView = view;
    // The debouncing listener drops rapid repeat clicks, so a quick double tap reaches onClick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All six listeners call the same method, so onClick must tell the source apart by the
        // view it receives, for example by its id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_left, "field 'txtLeft' and method 'onClick'");
    target.txtLeft = Utils.castView(view, R.id.txt_left, "field 'txtLeft'", TextView.class);
    txtLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_right, "field 'imgRight' and method 'onClick'");
    target.imgRight = Utils.castView(view, R.id.img_right, "field 'imgRight'", ImageView.class);
    imgRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_right, "field 'txtRight' and method 'onClick'");
    target.txtRight = Utils.castView(view, R.id.txt_right, "field 'txtRight'", TextView.class);
    txtRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_title, "field 'txtTitle' and method 'onClick'");
    target.txtTitle = Utils.castView(view, R.id.txt_title, "field 'txtTitle'", TextView.class);
    txtTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The search field is wired for clicks too, so tapping it reaches onClick just like the
    // title-bar items.
    view = Utils.findRequiredView(source, R.id.et_search, "field 'etSearch' and method 'onClick'");
    target.etSearch = Utils.castView(view, R.id.et_search, "field 'etSearch'", EditText.class);
    etSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.imgDefault = Utils.findRequiredViewAsType(source, R.id.img_default, "field 'imgDefault'", ImageView.class);
    target.txtHint = Utils.findRequiredViewAsType(source, R.id.txt_hint, "field 'txtHint'", TextView.class);
    target.llDefault = Utils.findRequiredViewAsType(source, R.id.ll_default, "field 'llDefault'", LinearLayout.class);
    target.rlEt = Utils.findRequiredViewAsType(source, R.id.rl_et, "field 'rlEt'", RelativeLayout.class);
    target.llTitle = Utils.findRequiredViewAsType(source, R.id.ll_title, "field 'llTitle'", RelativeLayout.class);
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", ProgressBar.class);
    // Bound as the JsBridge BridgeWebView type, so the view at this id must be a BridgeWebView or
    // the cast fails.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", BridgeWebView.class);
    target.imgGuide = Utils.findRequiredViewAsType(source, R.id.img_guide, "field 'imgGuide'", ImageView.class);
    target.settingImageview = Utils.findRequiredViewAsType(source, R.id.setting_imageview, "field 'settingImageview'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseWebviewFragment target = this.target;
    // Throws on a second call instead of trying to detach the listeners twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgLeft = null;
    target.txtLeft = null;
    target.imgRight = null;
    target.txtRight = null;
    target.txtTitle = null;
    target.etSearch = null;
    target.imgDefault = null;
    target.txtHint = null;
    target.llDefault = null;
    target.rlEt = null;
    target.llTitle = null;
    target.progressbar = null;
    target.webView = null;
    target.imgGuide = null;
    target.settingImageview = null;

    // Runs after the fields are nulled and uses the saved views; removing the listeners stops the
    // old views from keeping the fragment reachable through the captured target.
    imgLeftView.setOnClickListener(null);
    imgLeftView = null;
    txtLeftView.setOnClickListener(null);
    txtLeftView = null;
    imgRightView.setOnClickListener(null);
    imgRightView = null;
    txtRightView.setOnClickListener(null);
    txtRightView = null;
    txtTitleView.setOnClickListener(null);
    txtTitleView = null;
    etSearchView.setOnClickListener(null);
    etSearchView = null;
  }
}
