/*
 * Shows the personal tab as a web page in the shared web-view base fragment, and leaves the base
 * title bar colours as they are. onCreate copies the URL and navigation flag from the arguments
 * into the inherited fields, and reloadUrl reloads that URL in this class's own bound web view.
 */
package com.belvalin.android.healthcity_wonders.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.ui.base.BaseWebviewFragment;

/**
 * Description:  实现个人页面的加载，不含有导航栏
 */
public class PersonFragment extends BaseWebviewFragment {

    /**
     * Hides the inherited webView; PersonFragment_ViewBinding fills this one from R.id.webView.
     */
    @BindView(R.id.webView)
    public BridgeWebView webView;



    /**
     *
     * @param url 根据url加载不同的页面
     * @param hasNavigation 是否需要导航栏
     */
    public static PersonFragment newInstance(String url, boolean hasNavigation) {
        PersonFragment fragment = new PersonFragment();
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
            // These are read in onCreate so both values are set before onCreateView hands over to
            // the base.
            url = getArguments().getString("URL");
            hasNavigation = getArguments().getBoolean("hasNavigation");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        setSwipeBackEnable(false);


        //加载web页面
        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }



}
