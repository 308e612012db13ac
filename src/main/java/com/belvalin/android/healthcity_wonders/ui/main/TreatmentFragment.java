/*
 * Shows the treatment tab as a web page in the shared web-view base fragment, recoloured to a
 * white title on a primary-colour bar. onCreate moves the arguments from newInstance into the
 * inherited url and hasNavigation fields, and the base builds the view in onCreateView. reloadUrl
 * reloads url in this class's own bound web view.
 */
package com.belvalin.android.healthcity_wonders.ui.main;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.belvalin.android.healthcity_wonders.AppApplication;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.ui.base.BaseWebviewFragment;

/**
 * Description: 就诊
 */
public class TreatmentFragment extends BaseWebviewFragment {
    /**
     * Hides the inherited webView; TreatmentFragment_ViewBinding fills this one from R.id.webView.
     */
    @BindView(R.id.webView)
    public BridgeWebView webView;

    private TextView hintText;
    private ImageView leftIcon;
    private ImageView rightIcon;



    /**
     *
     * @param url 根据url加载不同的页面
     * @param hasNavigation 是否需要导航栏
     */
    public static TreatmentFragment newInstance(String url, boolean hasNavigation) {
        TreatmentFragment fragment = new TreatmentFragment();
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
            // These are set in onCreate, ahead of onCreateView, so the base sees them when it
            // builds the page.
            url = getArguments().getString("URL");
            hasNavigation = getArguments().getBoolean("hasNavigation");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        setSwipeBackEnable(false);


        //加载web页面
        View view = super.onCreateView(inflater, container, savedInstanceState);
        //更改标题栏颜色
        Resources res = AppApplication.getAppContext().getResources();
        // The recolouring follows super.onCreateView, which builds the title views, and it takes
        // colours from the app context's resources rather than the fragment's.
        txtTitle.setTextColor(res.getColor(R.color.white));
        llTitle.setBackgroundColor(res.getColor(R.color.colorPrimary));
        return view;


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
