/*
 * Binds TreatmentFragment's own web view on top of the base bindings, and clears it again on
 * unbind.
 */
package com.belvalin.android.healthcity_wonders.ui.main;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.ui.base.BaseWebviewFragment_ViewBinding;

public class TreatmentFragment_ViewBinding extends BaseWebviewFragment_ViewBinding {
  private TreatmentFragment target;

  @UiThread
  public TreatmentFragment_ViewBinding(TreatmentFragment target, View source) {
    super(target, source);

    this.target = target;

    // Throws if the layout has no R.id.webView or that view is not a BridgeWebView.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", BridgeWebView.class);
  }

  @Override
  public void unbind() {
    TreatmentFragment target = this.target;
    // A second unbind throws; this field is cleared before the base unbind runs.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;

    super.unbind();
  }
}
