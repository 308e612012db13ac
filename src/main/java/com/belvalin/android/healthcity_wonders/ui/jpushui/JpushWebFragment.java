/*
 * Web-view fragment that shows the page opened from a push notification. The factory packs the
 * address and navigation flag into arguments, onCreate reads them back into public fields, and
 * swiping back is switched off.
 */
package com.belvalin.android.healthcity_wonders.ui.jpushui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.android.healthcity_wonders.ui.base.BaseWebviewFragment;

//点击极光推送，跳转指定页面的fragment
public class JpushWebFragment extends BaseWebviewFragment {
    public String pageUrl = "";
    public boolean showNavigation = true;

    /**
     * Storing values in the arguments Bundle rather than in fields lets them survive the fragment
     * being recreated.
     */
    public static JpushWebFragment newInstance(String url, boolean hasNavigation) {
        JpushWebFragment fragment = new JpushWebFragment();
        Bundle args = new Bundle();
        args.putString("URL", url);
        args.putBoolean("hasNavigation", hasNavigation);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the defaults stay: an empty address and navigation shown.
        if (getArguments() != null) {
            pageUrl = getArguments().getString("URL");
            showNavigation = getArguments().getBoolean("hasNavigation");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Disabled after the superclass builds the view, since JpushActivity loads this fragment
        // as its root and nothing lies behind it to swipe back to.
        setSwipeBackEnable(false);
        return view;
    }


}
