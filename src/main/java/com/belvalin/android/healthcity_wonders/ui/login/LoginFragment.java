/*
 * Web-view login screen that also carries work to resume after login. Factories put the login
 * address, a logout flag and optionally a conversation or push bundle into the arguments, and
 * onCreate copies them into fields inherited from BaseWebviewFragment. onCreateView registers for
 * activity-scoped events, shows a guide image for three seconds on a normal start, and recomputes
 * every page URL from the saved server base. It also offers the server-settings screen on some
 * channels. After a successful login a held push bundle goes to JpushActivity, and onDestroy
 * undoes the registration and stops the timer.
 */
package com.belvalin.android.healthcity_wonders.ui.login;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.belvalin.android.healthcity_wonders.AppApplication;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.WebUrls;
import com.belvalin.android.healthcity_wonders.ui.base.BaseWebviewFragment;
import com.belvalin.android.healthcity_wonders.ui.jpushui.JpushActivity;
import com.belvalin.android.healthcity_wonders.utils.DisplayUtils;
import com.belvalin.android.module.utils.SharedPrefsUtils;
import com.belvalin.android.module.utils.LogUtil;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;
import me.yokeyword.fragmentation.ISupportFragment;

import org.greenrobot.eventbus.Subscribe;

public class LoginFragment extends BaseWebviewFragment {
    /**
     * Hides the guide image after three seconds; onDestroy cancels it so onFinish does not run
     * after the fragment is destroyed.
     */
    CountDownTimer countDownTimer;
    private ObjectAnimator animator;

    /**
     * Rebuilds all page URLs by appending each path resource to the base read back from
     * preferences; for example, base B and login path P give B followed by P. When nothing is
     * saved the current BASE_URL is kept. Needs an attached context, which holds when called from
     * onCreateView.
     */
    private void initData() {         //获取服务地址信息
        String serverUrlKey = getString(R.string.serverurl);
        WebUrls.BASE_URL = (String) SharedPrefsUtils.get(getContext().getApplicationContext(), serverUrlKey, WebUrls.BASE_URL);
        WebUrls.LOGIN_URL = WebUrls.BASE_URL + getString(R.string.loginPath);
        LogUtil.info("login====setServiceUrl", WebUrls.LOGIN_URL);
        WebUrls.INDEX_URL = WebUrls.BASE_URL + getString(R.string.homePath);
        WebUrls.TREATMENT_URL = WebUrls.BASE_URL + getString(R.string.treatPath);
        WebUrls.MEASUREMENT_URL = WebUrls.BASE_URL + getString(R.string.healthPath);
        WebUrls.SELF_TEST_URL = WebUrls.BASE_URL + getString(R.string.tzPath);
        WebUrls.PERSONAL_URL = WebUrls.BASE_URL + getString(R.string.personPath);
    }

    //接收带有环信会话Bundle的参数
    public static LoginFragment newInstanceWithHxBundle(String url, boolean hasNavigation, boolean loginout, Bundle bundle) {
        LoginFragment loginFragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString("URL", url);
        args.putBoolean("hasNavigation", hasNavigation);
        args.putBoolean("LOGINOUT", loginout);
        // Stored under HXBUNDLE; the JPUSHBUNDLE key stays absent and reads back as null in
        // onCreate.
        args.putBundle("HXBUNDLE", bundle);
        loginFragment.setArguments(args);
        return loginFragment;
    }

    //不带Bundle的参数
    public static LoginFragment newInstanceWithLoginOut(String url, boolean hasNavigation, boolean loginout) {
        LoginFragment loginFragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString("URL", url);
        args.putBoolean("hasNavigation", hasNavigation);
        args.putBoolean("LOGINOUT", loginout);
        loginFragment.setArguments(args);
        return loginFragment;
    }

    //接收带有推送Bundle的参数(供极光推送跳转使用)
    public static LoginFragment newInstanceWithJPushBundle(String url, boolean hasNavigation, boolean loginout, Bundle jPushBundle) {
        LoginFragment loginFragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString("URL", url);
        args.putBoolean("hasNavigation", hasNavigation);
        args.putBoolean("LOGINOUT", loginout);
        args.putBundle("JPUSHBUNDLE", jPushBundle);
        loginFragment.setArguments(args);
        return loginFragment;
    }

    @Override
    public void reloadUrl() {
        LogUtil.info("login====loadWebview", WebUrls.LOGIN_URL);
        // Always loads the current login address from WebUrls rather than the url argument, so a
        // base refreshed by initData is used.
        webView.loadUrl(WebUrls.LOGIN_URL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            url = getArguments().getString("URL");      //接收传过来的地址
            hasNavigation = getArguments().getBoolean("hasNavigation");

            isLoginOut = getArguments().getBoolean("LOGINOUT");

            // Keys missing from the arguments read as null, so at most one of the two bundles is
            // set, depending on which factory built the fragment.
            jPushBundle = getArguments().getBundle("JPUSHBUNDLE");
            hxBundle = getArguments().getBundle("HXBUNDLE");
            LogUtil.info("mybundle===loginfragment", "" + jPushBundle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Tied to the host activity's event bus so startBrotherFragment receives fragments posted
        // there; onDestroy holds the matching unregister.
        EventBusActivityScope.getDefault(_mActivity).register(this);  //注册EventBus

        // After logout the guide image stays hidden; only a normal launch shows it.
        if (!isLoginOut) {
            imgGuide.setVisibility(View.VISIBLE);
            DisplayUtils.setCroppedBackground(getActivity(), imgGuide, R.drawable.guide);
        }

        // The interval equals the total, so only onFinish matters: three seconds after the view is
        // built it slides the guide out to the right and hides it.
        countDownTimer = new CountDownTimer(3000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Animation animation = AnimationUtils.loadAnimation(AppApplication.getAppContext(), R.anim.translate_out_from_right);
                imgGuide.setAnimation(animation);
                imgGuide.setVisibility(View.GONE);
            }
        };
        countDownTimer.start();

        // Runs on every view creation, so a base saved by SetServerFragment takes effect here.
        initData();

        //设置服务链接
        if (!TextUtils.isEmpty(channel) && "city".equals(channel) || "newcity".equals(channel)) {
            settingImageview.setVisibility(View.VISIBLE);
            settingImageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.info("setting======");
                    // Pushes the server editor onto this fragment's stack.
                    start(SetServerFragment.newInstance());
                }
            });
        }

        setSwipeBackEnable(false);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusActivityScope.getDefault(_mActivity).unregister(this);  //反注册EventBus
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void initHomeMode() {
        super.initHomeMode();
    }

    @Override
    protected void onLoginSuccess() {
        super.onLoginSuccess();
        // A push that arrived before login is replayed once login succeeds. The bundle is passed
        // on under the "JPush" key that JpushActivity reads, and that activity opens the page it
        // names.
        if (jPushBundle != null) {
            Intent intent = new Intent(AppApplication.getAppContext(), JpushActivity.class);
            intent.putExtra("JPush", jPushBundle);
            startActivity(intent);
        }
    }

    @Subscribe
    public void startBrotherFragment(ISupportFragment link) {
        start(link);    //打开其他fragment传来的页面
    }

}
