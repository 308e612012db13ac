/*
 * Finds the views MapFragment marks with @BindView in an inflated layout, stores them in its
 * fields, and routes clicks on img_left and txt_right to MapFragment.onClick. unbind reverses all
 * of this.
 */
package com.belvalin.android.healthcity_wonders.ui.map;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps2d.MapView;
import com.belvalin.android.healthcity_wonders.R;

public class MapFragment_ViewBinding implements Unbinder {
  private MapFragment target;

  private View imgLeftView;
  private View txtRightView;

  /**
   * An id missing from source makes the findRequired calls throw with a message that names the
   * field.
   */
  @UiThread
  public MapFragment_ViewBinding(final MapFragment target, View source) {
    this.target = target;

    target.btnDriver = Utils.findRequiredViewAsType(source, R.id.btn_driver, "field 'btnDriver'", Button.class);
    target.btnWalk = Utils.findRequiredViewAsType(source, R.id.btn_walk, "field 'btnWalk'", Button.class);
    target.llTitle = Utils.findRequiredViewAsType(source, R.id.ll_title, "field 'llTitle'", RelativeLayout.class);
    target.map = Utils.findRequiredViewAsType(source, R.id.map, "field 'map'", MapView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.img_left, "field 'imgLeft' and method 'onClick'");
    target.imgLeft = Utils.castView(view, R.id.img_left, "field 'imgLeft'", ImageView.class);
    imgLeftView = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous one has finished
    // posting, so a fast double tap calls onClick only once.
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
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", TextView.class);
  }

  /**
   * A second call throws because the first one sets target to null. Clearing the listeners also
   * removes the one that initTitleBar put on img_left in place of this binding's listener.
   */
  @Override
  @CallSuper
  public void unbind() {
    MapFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnDriver = null;
    target.btnWalk = null;
    target.llTitle = null;
    target.map = null;
    target.imgLeft = null;
    target.txtRight = null;
    target.txtTitle = null;

    imgLeftView.setOnClickListener(null);
    imgLeftView = null;
    txtRightView.setOnClickListener(null);
    txtRightView = null;
  }
}
