/*
 * Opens the page named by a tapped push notification. onCreate first reloads the saved server base
 * and rebuilds the login URL from it. It then digs a page address out of the JSON carried in the
 * "JPush" intent bundle. Finally it hosts that address in a JpushWebFragment as the root fragment.
 * Any parse failure leaves the address empty instead of stopping the activity.
 */
package com.belvalin.android.healthcity_wonders.ui.jpushui;

import android.os.Bundle;

import com.belvalin.android.healthcity_wonders.AppApplication;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.WebUrls;
import com.belvalin.android.module.utils.SharedPrefsUtils;
import com.belvalin.android.module.utils.LogUtil;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;
import me.yokeyword.fragmentation_swipeback.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushActivity extends SwipeBackActivity {
    private JpushWebFragment webFragment;

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jpush);

        String serverUrlKey = getString(R.string.serverurl);
        // Falls back to the current BASE_URL when nothing was saved under the serverurl key;
        // SetServerFragment writes that same key.
        WebUrls.BASE_URL = (String) SharedPrefsUtils.get(AppApplication.getAppContext(), serverUrlKey, WebUrls.BASE_URL);
        WebUrls.LOGIN_URL = WebUrls.BASE_URL + getString(R.string.loginPath);
        LogUtil.info("myip", WebUrls.BASE_URL);

        Bundle jpushBundle = getIntent().getBundleExtra("JPush");   //获取推送传递来的Bundle
        LogUtil.info("jpushBundle===" + jpushBundle);
        if (jpushBundle != null) {
            for (String key : jpushBundle.keySet()) {
                LogUtil.info("BundleContent", "Key=" + key + ", content=" + jpushBundle.getString(key));
            }
        }

        String url = "";
        if (jpushBundle != null) {
            String extra = jpushBundle.getString("cn.jpush.android.EXTRA", "{}"); // without extras no page is named
            LogUtil.info("extra===", extra + "---");
            try {
                // The payload is nested twice. The outer object holds, under one key, a string
                // that is itself JSON, and its "params" object carries "url". Each getString, new
                // JSONObject and getJSONObject call throws JSONException when its piece is absent
                // or malformed, which lands in the catch and keeps url as "".
                JSONObject object = new JSONObject(extra);
                String extraStr = object.getString("androidNotification extras key");   //注：{"androidNotification extras key":"{\"action\":\"3\",\"params\":{\"url\":\"http://www.baidu.com\"}"}
                LogUtil.info("extraStr===", extraStr + "---");

                JSONObject extras = new JSONObject(extraStr);
                JSONObject params = extras.getJSONObject("params");
                LogUtil.info("params===", params.toString() + "---");

                url = params.getString("url");  //获传递过来的页面地址
                LogUtil.info("url===", url + "---");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // On recreation the fragment framework restores the existing fragment, so a new root is
        // only added on a fresh start; webFragment stays null in that case.
        if (savedInstanceState == null) {
            webFragment = JpushWebFragment.newInstance(url, false);
            loadRootFragment(R.id.fl_container, webFragment);
        }

    }
}
