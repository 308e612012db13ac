/*
 * Shows the health tab as a web page inside the shared web-view base fragment, with a white title
 * on a primary-colour title bar. newInstance puts the page URL and the navigation flag into the
 * arguments, and onCreate copies them into the inherited url and hasNavigation fields.
 * onCreateView then lets the base build the view before recolouring the title bar, and reloadUrl
 * loads the stored url into this class's own bound web view.
 */
package com.belvalin.android.healthcity_wonders.ui.main;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.belvalin.android.healthcity_wonders.AppApplication;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.ui.base.BaseWebviewFragment;

/**
 * 实现健康页面的加载，含有导航栏
 */
public class HealthFragment extends BaseWebviewFragment implements pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {

    /**
     * Hides the inherited webView; HealthFragment_ViewBinding fills this one from R.id.webView,
     * and reloadUrl uses it.
     */
    @BindView(R.id.webView)
    public BridgeWebView webView;

    private static final int permissionRequestCode = 123;

    private int initialState = 1;


    private int pageCode = 161;
    /**
     *
     * @param url 根据url加载不同的页面
     * @param hasNavigation 是否需要导航栏
     */
    public static HealthFragment newInstance(String url, boolean hasNavigation) {
        HealthFragment fragment = new HealthFragment();
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        bundle.putBoolean("hasNavigation", hasNavigation);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void reloadUrl() {
        webView.loadUrl(url);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载web页面
        if (getArguments() != null) {
            // This runs in onCreate, which comes before onCreateView, so the URL and flag are set
            // by the time the base builds the page; with no arguments both keep the base's values.
            url = getArguments().getString("URL");
            hasNavigation = getArguments().getBoolean("hasNavigation");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        setSwipeBackEnable(false);


        //加载web页面
        View v = super.onCreateView(inflater, container, savedInstanceState);
        //更改标题栏颜色
        Resources res = AppApplication.getAppContext().getResources();
        // The recolouring comes after super.onCreateView has built the title views.
        txtTitle.setTextColor(res.getColor(R.color.white));
        llTitle.setBackgroundColor(res.getColor(R.color.colorPrimary));
        return v;

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
