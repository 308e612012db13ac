/*
 * Shows the home tab as a web page whose title bar turns from transparent to the primary colour as
 * the page scrolls down. newInstance puts the URL and navigation flag into the arguments, and
 * onCreate copies them into inherited fields. onCreateView then registers this fragment as scroll
 * listener of the inherited web view, and onScrolled answers those callbacks.
 */
package com.belvalin.android.healthcity_wonders.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.ui.base.BaseWebviewFragment;
import com.belvalin.android.healthcity_wonders.ui.view.ScrollWebview;
import com.belvalin.android.module.constant.ChannelConfig;
import com.belvalin.android.module.utils.LogUtil;

/**
 * Description: 实现主页面的加载
 */
public class ScrollWebFragment extends BaseWebviewFragment implements ScrollWebview.OnScrollListener {

    /**
     *
     * @param url 根据url加载不同的页面
     * @param hasNavigation 是否需要导航栏
     */
    public static ScrollWebFragment newInstance(String url, boolean hasNavigation) {
        ScrollWebFragment fragment = new ScrollWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        bundle.putBoolean("hasNavigation", hasNavigation);
        fragment.setArguments(bundle);
        return fragment;
    }



    @Override
    public void onScrolled(float scrollY) {

        // For the yunnan channel the bar keeps whatever colour it has. Otherwise a scrollY of 120
        // gives transparent and 640 gives colorPrimary, with 500 the first opaque value.
        if(!ChannelConfig.Channel.yunnan.toString().equals(channel)){
            if(scrollY<500){
                llTitle.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }else{
                llTitle.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }
        }
    }

    @Override
    public void reloadUrl() {
        LogUtil.info("loadWebview", url);
        webView.loadUrl(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载web页面
        if (getArguments() != null) {
            url = getArguments().getString("URL");
            hasNavigation = getArguments().getBoolean("hasNavigation");
        }
    }


    /**
     * 加载web页面
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // After the base builds the view, the cast below needs the inherited webView to be a
        // ScrollWebview, or it throws ClassCastException.
        setSwipeBackEnable(false);

        //加载web页面
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((ScrollWebview) webView).setOnScrollListener(this);
        return view;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
