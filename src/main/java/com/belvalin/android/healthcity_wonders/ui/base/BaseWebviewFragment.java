/*
 * Hosts one web page in a JS-bridge web view as a page of the app's fragment stack, and answers
 * that page's bridge calls with native work such as navigation, header drawing, HTTP forwarding,
 * location, photos, QR scans, phone and payment. onCreate reads the URL and flags from the
 * arguments, onCreateView inflates a channel-specific layout and configures the web view, and
 * onActivityCreated loads the URL and then registers the bridge handlers. Asynchronous results go
 * back to the page through webView.callHandler under the callback name kept in the shared
 * callBackMethod field. Pages ask each other to reload through a RefreshPage list held by the
 * application and through each fragment's refreshLiveData. Header clicks, swipes, back presses and
 * a logout broadcast drive pops across the fragment back stack.
 */
package com.belvalin.android.healthcity_wonders.ui.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.MutableLiveData;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.wd.checkout.api.CheckOut;
import cn.wd.checkout.api.WDCallBack;
import cn.wd.checkout.api.WDPay;
import cn.wd.checkout.api.WDPayResult;
import cn.wd.checkout.api.WDReqParams;
import cn.wd.checkout.api.WDResult;

import com.bumptech.glide.Glide;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.belvalin.android.healthcity_wonders.AppApplication;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.WebUrls;
import com.belvalin.android.healthcity_wonders.entity.DtoIpsMap;
import com.belvalin.android.healthcity_wonders.ui.MainActivity;
import com.belvalin.android.healthcity_wonders.ui.login.LoginActivity;
import com.belvalin.android.healthcity_wonders.ui.login.LoginFragment;
import com.belvalin.android.healthcity_wonders.ui.main.MainFragment;
import com.belvalin.android.healthcity_wonders.ui.map.DrugstoreMapFragment;
import com.belvalin.android.healthcity_wonders.ui.map.MapFragment;
import com.belvalin.android.healthcity_wonders.ui.view.BadgeView;
import com.quarovia.ipsmap.ui.widget.LoadingDialog;
import com.belvalin.android.healthcity_wonders.utils.BitmapUtils;
import com.belvalin.android.healthcity_wonders.utils.CookieHelper;
import com.belvalin.android.healthcity_wonders.utils.DeviceInfo;
import com.belvalin.android.healthcity_wonders.utils.DisplayUtils;
import com.belvalin.android.healthcity_wonders.utils.FileUtils;
import com.belvalin.android.healthcity_wonders.utils.ResourceUtils;
import com.belvalin.android.healthcity_wonders.utils.WebViewBridgeUtils;
import com.belvalin.android.module.entity.ForwardBean;
import com.belvalin.android.module.entity.HeaderEntity;
import com.belvalin.android.module.entity.RefreshPage;
import com.belvalin.android.module.http.RetrofitHelper;
import com.belvalin.android.module.http.api.ApiService;
import com.belvalin.android.module.utils.LogUtil;
import com.belvalin.android.module.utils.RxSchedulers;
import com.belvalin.android.module.utils.PreferenceUtils;
import com.belvalin.android.module.utils.SharedPrefsUtils;
import com.belvalin.android.module.constant.ChannelConfig;

import homeland.wanda.com.kehulibrary.SDKMainActivity;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

import me.yokeyword.fragmentation.SwipeBackLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base page fragment for web content; openPage may push a FormWebviewFragment instead of this
 * class, and the protected hooks (configWebView, initHomeMode, sendLoginInfo, onLoginSuccess,
 * setupSwipeBack) are the points subclasses can replace.
 */
public class BaseWebviewFragment extends BaseFragment {

    private final static String TAG = "BaseWebviewFragment";
    public static int REQUEST_CAMERA2 = 547;

    public static int REQUEST_PHOTO_LIBRARY = 548;
    public static int REQUEST_QR_SCAN = 549;
    public static final int PAY_RESULT_SUCCESS = 0;
    public static final int PAY_RESULT_CANCEL = -1;
    public static final int PAY_RESULT_FAIL = 2;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.txt_hint)
    TextView txtHint;
    @BindView(R.id.ll_default)
    LinearLayout llDefault;
    @BindView(R.id.img_default)
    ImageView imgDefault;
    @BindView(R.id.img_guide)
    protected ImageView imgGuide;
    @BindView(R.id.rl_et)
    protected RelativeLayout rlEt;

    /**
     * Argument key for the page address, which is either a full http(s) URL or WebUrls.BASE_URL
     * plus a relative path, as openPage builds it.
     */
    public final static String URL_KEY = "URL";
    /**
     * 是否有导航
     */
    public final static String HAS_NAVIGATION_KEY = "hasNavigation";
    /**
     * 是否动画
     */
    public static final String ANIMATE_KEY = "animate";
    /**
     * 环信key
     */

    public static final String HX_BUNDLE_KEY = "HXBUNDLE";
    /**
     * 极光key
     */

    public static final String JPUSH_BUNDLE_KEY = "JPUSHBUNDLE";
    /**
     * Argument key copied into isLoginOut by onCreate; only newInstanceWithLoginOut writes it, so
     * other pages read false.
     */
    public static final String LOGIN_OUT_KEY = "LOGINOUT";
    /**
     * Address this page loads; refreshPages and popBackUntilBackUrl compare it by exact string
     * with BASE_URL plus a path, while openPage compares it with the query string cut off.
     */
    public String url = "";
    public boolean hasNavigation = true;

    @BindView(R.id.webView)
    public BridgeWebView webView;

    @BindView(R.id.ll_title)
    protected RelativeLayout llTitle;

    @BindView(R.id.img_left)
    ImageView imgLeft;
    @BindView(R.id.txt_left)
    TextView txtLeft;
    @BindView(R.id.txt_title)
    protected
    TextView txtTitle;
    @BindView(R.id.img_right)
    ImageView imgRight;
    @BindView(R.id.txt_right)
    TextView txtRight;
    @BindView(R.id.setting_imageview)
    protected ImageView settingImageview;
    @BindView(R.id.progressbar)
    ProgressBar progressbar;
    /**
     * Callback name shared by all asynchronous replies (location, QR scan, photos, payment); each
     * nativePermission call that carries a callBackMethod overwrites it, so the most recent
     * request receives the next result.
     */
    String callBackMethod;
    String username = "";
    String password = "";
    String isSavePass = "";
    String coverUrl = "";
    /**
     * Starts at 180000 and is replaced by the "dysj" value when the login page reports one through
     * saveLoginInfo.
     */
    int timeout = 180000;
    String isAutoLogin = "";
    private boolean visible = true;
    public String channel;
    /**
     * Created in onActivityCreated as a LocationHandler; the location branch and onDestroy both
     * use it, so they rely on onActivityCreated having run.
     */
    private Handler handler = null;
    LoadingDialog loadingDialog = null;
    protected boolean isLoginOut = false;
    private boolean hasLoaded = false;
    private Handler delayHandler = null;
    private final String channelCodeUnused = "01";
    private final static String ACPTN_URL = "http://101.231.204.84:8091/sim/getacptn";
    BaseWebviewFragment.PageNavigationListener listener;
    /**
     * Last header description sent by the page through setHeader; it stays null until then, and
     * the header click handlers do nothing while it is null.
     */
    protected HeaderEntity h5Header;
    CallBackFunction jsCallback;
    protected Bundle hxBundle;
    protected Bundle jPushBundle;
    /**
     * Holds the forward subscription and every in-flight requestData call, so clearing it in
     * onDestroyView stops both.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Logout listener for the "com.wonder.sendBroadCast" action, registered with the host activity
     * in onCreateView and unregistered in onDestroy.
     */
    private BroadcastReceiver loginOutReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isSupportVisible()) { // every page registers; the one on screen logs out
                return;
            }
            // Opens the login screen with the loginout flag set, finishes the host activity and
            // blanks the stored isAutoLogin, so the next sendLoginInfo hands the login page an
            // empty auto-login value.
            Intent loginIntent = new Intent(getContext(), LoginActivity.class);
            loginIntent.putExtra(AppApplication.getAppContext().getString(R.string.loginout),true);
            getActivity().startActivity(loginIntent);
            getActivity().finish();
            SharedPrefsUtils.put(AppApplication.getAppContext(), getString(R.string.isAutoLogin), "");
        }
    };

    /**
     * The framework re-creates fragments through this no-argument constructor, which is why the
     * URL and flags travel in the arguments bundle from newInstance.
     */
    public BaseWebviewFragment() {

    }

    /**
     * Runs right after the first load starts; the login URL alone also gets the saved credentials
     * pushed to it and the gotoHome handler, before the handlers common to every page are
     * registered.
     */
    private void initData() {
        if (WebUrls.LOGIN_URL.equals(url)) {
            initHomeMode();
        }
        registerForwardHandlers();
        registerSetHeaderHandler();

        registerRequestDataHandler();
        registerNativePermissionHandler();
        registerRefreshPageHandler();

    }

    /**
     * Applies pending reload requests that other pages queued through the refreshPage bridge call:
     * every entry whose BASE_URL plus pageUrl equals this page's url is taken off the shared list
     * and BASE_URL plus its refreshUrl is loaded here.
     */
    private void refreshPages() {
        List<RefreshPage> refreshPages = AppApplication.getInstance().getRefreshPages();
        LogUtil.info("refreshPageListsize", refreshPages.size() + "");
        for (int i = 0; i < refreshPages.size(); i++) {
            String pageUrl = refreshPages.get(i).getPageUrl();
            String refreshUrl = refreshPages.get(i).getRefreshUrl();
            LogUtil.info("refreshPageList", (WebUrls.BASE_URL + pageUrl) + "," + url);
            boolean needRe = url.equals(WebUrls.BASE_URL + pageUrl);
            LogUtil.info("needRe====", needRe + "===");
            if (needRe) {
                // The i-- after remove keeps the index on the element that slid into the removed
                // slot; with [A, B, C] and a match at 1, B is removed, i drops to 0, the loop
                // raises it to 1 and C is still checked.
                AppApplication.getInstance().getRefreshPages().remove(i--);
                webView.loadUrl(WebUrls.BASE_URL + refreshUrl);
            }
        }
    }

    /**
     * Forward messages are parsed in doForward and pushed into forwardSubject; throttleFirst
     * passes the first one and drops any others within the next 300 ms, so two forwards sent 100
     * ms apart open a single page.
     */
    private void registerForwardHandlers() {
        disposables.add(forwardSubject.throttleFirst(300L, TimeUnit.MILLISECONDS).subscribe((Consumer<ForwardBean>) forward -> {
            handleForward(forward);
        }));
        webView.registerHandler("forward", (data, function) -> doForward(data, function));
    }

    /**
     * Forwards an HTTP request from the page to the server through the app's Retrofit service and
     * hands the answer back to the page-named callback.
     */
    private void registerRequestDataHandler() {
        webView.registerHandler("requestData", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction jsCallback) {

                // The keys type, url, params and callBackMethod are all required; a missing one
                // makes getString throw, the exception is only printed, and the page gets no
                // reply.
                try {
                    final JSONObject obj = new JSONObject(data);
                    String type = obj.getString("type");
                    String url = obj.getString("url");
                    String params = obj.getString("params");
                    final String callBackMethod = obj.getString("callBackMethod");
                    // 转发到门户: post以Json提交, 其余为Get; 门户的应答交给页面的callBackMethod
                    ApiService api = RetrofitHelper.getInstance().getApiService();
                    // params must be a JSON object string whose values are read as strings, which
                    // become the request fields.
                    Map<String, String> fields = new Gson().fromJson(params, new TypeToken<Map<String, String>>() {}.getType());
                    // A type of "post" in any letter case sends the fields as JSON; every other
                    // type becomes a GET with the fields as parameters.
                    Call<ResponseBody> call = "post".equalsIgnoreCase(type) ? api.postJsonWithParams(url, fields) : api.getRequestWithParams(url, fields);
                    // The blocking execute runs inside fromCallable under the schedulers from
                    // RxSchedulers.applySchedulers, and the disposable is kept so onDestroyView
                    // can cancel it.
                    disposables.add(Observable.fromCallable(() -> {
                        Response<ResponseBody> response = call.execute();
                        // A non-2xx answer still counts as a reply: its error body text goes to
                        // the page the same way a success body does.
                        return (response.isSuccessful() ? response.body() : response.errorBody()).string();
                    }).compose(RxSchedulers.applySchedulers()).subscribe(reply -> webView.callHandler(callBackMethod, reply, null),
                            error -> webView.callHandler(callBackMethod, new JSONObject().put("state", false).put("msg", String.valueOf(error.getMessage())).toString(), null)));

                } catch (Exception e) {

                    e.printStackTrace();

                }
            }


        });

    }


    /**
     * Single entry point for native features: the "type" key picks the branch, "params" holds a
     * JSON string of arguments and "callBackMethod" names the page function that receives the
     * result.
     */
    private void registerNativePermissionHandler() {
        webView.registerHandler("nativePermission", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction jsCallback) {
                LogUtil.info("nativePermission======", data);
                // Kept so other code can answer this exact bridge call later; the replies in this
                // handler go through callHandler instead.
                BaseWebviewFragment.this.jsCallback = jsCallback;
                try {
                    final JSONObject obj = new JSONObject(data);
                    String type = obj.getString("type");
                    String params = "";
                    if (obj.has("params")) {
                        params = obj.getString("params");
                    }
                    String call = "";
                    // The shared field changes only when a callback name is supplied, so a request
                    // without one leaves the earlier name in place for asynchronous results.
                    if (obj.has("callBackMethod")) {
                        call = obj.getString("callBackMethod");
                        callBackMethod = call;
                    }
                    // Synchronous replies (unread count, version, MAC address) use this local
                    // copy, which is "" when the request named no callback, while delayed results
                    // read the shared field.
                    final String callBackMethod = call;
                    /**
                     *  定位
                     */
                    if ("location".equals(type)) {

                        // A latitude of exactly 0.0 counts as no fix yet; with a fix the
                        // coordinates go out at once and updates stop, and otherwise
                        // LocationHandler starts polling every 500 ms until one arrives.
                        requestLocationPermission();


                        LogUtil.info("location", latitude + "," + longitude);
                        if (latitude != 0.0d) {
                            JSONObject json = new JSONObject();
                            json.put("latitude", latitude + "");
                            json.put("longitude", longitude + "");
                            LogUtil.info("json==", json.toString() + "");

                            if (BaseWebviewFragment.this.callBackMethod != null) {
                                webView.callHandler(BaseWebviewFragment.this.callBackMethod, json.toString(), new CallBackFunction() {
                                    @Override
                                    public void onCallBack(String data) {
                                        LogUtil.info("location==", data + "");
                                    }
                                });
                            }
                            stopLocation();
                            handler.removeMessages(MSG_POLL_LOCATION);
                        } else {
                            handler.sendEmptyMessage(MSG_POLL_LOCATION);
                        }

                    }
                    /**
                     *  二维码扫描
                     */
                    if ("qrCodeScan".equals(type)) {
                        // The scan result comes back through onActivityResult under
                        // REQUEST_SCAN_QR and is sent to the page as {"code": ...}.
                        scanQrCode();

                    }

                    /**
                     *  相机
                     */
                    if ("camera".equals(type)) {
                        // When params are given, both maxCount and maxBytes are required; without
                        // params the values from the previous photo request stay in effect.
                        if (obj.has("params")) {
                            JSONObject jsonObject = new JSONObject(params);
                            maxCount = jsonObject.getInt("maxCount");
                            maxBytes = jsonObject.getInt("maxBytes");

                        }
                        takePhoto();

                    }
                    /**
                     *  照片库
                     */
                    if ("photoLibrary".equals(type)) {
                        if (obj.has("params")) {
                            JSONObject jsonObject = new JSONObject(params);
                            maxCount = jsonObject.getInt("maxCount");
                            maxBytes = jsonObject.getInt("maxBytes");

                        }
                        // More than one image goes through the multi-select gallery, whose result
                        // returns under request code 188; one or fewer uses the single-image path.
                        if (maxCount > 1) {
                            checkStoragePermissionAndPick();
                        } else {
                            requestReadStorageAndPick();
                        }

                    }
                    if ("contacts".equals(type)) {

                    }
                    /**
                     *  支付
                     */
                    if ("pay".equals(type)) {

                        // Payment needs every listed key inside params; a missing one throws, is
                        // caught below, and no payment starts.
                        if (obj.has("params")) {
                            JSONObject payParam = new JSONObject(params);
                            // A second copy without appSecret is what gets logged, so the secret
                            // never appears in the log line.
                            JSONObject loggedPayParam = new JSONObject(params);
                            loggedPayParam.remove("appSecret");
                            LogUtil.info(TAG, "payParam===" + loggedPayParam.toString());
                            String appid = payParam.getString("appid");
                            String appSecret = payParam.getString("appSecret");
                            String channelType = payParam.getString("channelType");
                            String submerno = payParam.getString("submerno");
                            String billTitle = payParam.getString("billTitle");
                            String goods_desc = payParam.getString("goods_desc");
                            long billTotalFee = payParam.getLong("billTotalFee");
                            String billNum = payParam.getString("billNum");
                            String order_desc = payParam.getString("order_desc");
                            // Only "alipay", "wepay" and "uppay" are mapped to a channel; any
                            // other channelType leaves payChannel null.
                            WDReqParams.WDChannelTypes payChannel = null;
                            if ("alipay".equals(channelType)) {
                                payChannel = WDReqParams.WDChannelTypes.alipay;

                            }else if ("wepay".equals(channelType)) {
                                payChannel = WDReqParams.WDChannelTypes.wepay;

                            }
                            else if ("uppay".equals(channelType)) {
                                payChannel = WDReqParams.WDChannelTypes.uppaydirect_appand;

                            }
                            CheckOut.setIsPrint(true);

                            CheckOut.setNetworkWay("");

                            // The result arrives later in payCallback, which reports it to the
                            // shared callBackMethod rather than to the local copy.
                            WDPay.reqPayAsync(getContext(), appid, appSecret,
                                    payChannel, submerno, billTitle, goods_desc,
                                    billTotalFee, billNum, order_desc, null, payCallback);
                        }

                    }
                    // Reads the stored isLoginHx flag and lets WebViewBridgeUtils build and send
                    // the unread-count reply to this request's callback.
                    if ("getUnReadMsgCount".equals(type)) {
                        String isLoginHx = (String) SharedPrefsUtils.get(AppApplication.getAppContext(), AppApplication.getAppContext().getString(R.string.isLoginHx), "");
                        WebViewBridgeUtils.sendUnreadMsgCount(webView, callBackMethod, isLoginHx);
                    }
                    // Replies {"version": name} with the app's version name.
                    if ("version".equals(type)) {
                        String version = DeviceInfo.getVersionName(AppApplication.getAppContext());
                        JSONObject json = new JSONObject();
                        json.put("version", version);

                        webView.callHandler(callBackMethod, json.toString(), null);
                    }
                    if ("macAddress".equals(type)) {

                        String macAddress = DeviceInfo.getMacAddress(getContext());
                        JSONObject json = new JSONObject();
                        json.put("macAddress", macAddress);

                        webView.callHandler(callBackMethod, json.toString(), null);
                    }
                    // params must hold mode and phoneNumber; content is optional and falls back to
                    // "" when missing.
                    if ("phone".equals(type)) {
                        JSONObject phoneObj = new JSONObject(params);
                        String mode = phoneObj.getString("mode");
                        String phoneNumber = phoneObj.getString("phoneNumber");
                        String content = "";
                        try {
                            content = phoneObj.getString("content");

                        } catch (Exception e) {

                        }
                        // ACTION_DIAL only fills the dialer with the number, so the user still
                        // places the call; any mode other than "call" opens an SMS composer with
                        // content as its body.
                        if ("call".equals(mode)) {// 打开拨号界面
                            Intent intent = new Intent(Intent.ACTION_DIAL,
                                    Uri.parse("tel:" + phoneNumber));
                            getActivity().startActivity(intent);
                        } else {
                            //调用系统短信
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse("smsto:" + phoneNumber));
                            intent.putExtra("sms_body", content);
                            getActivity().startActivity(intent);
                        }
                    }
                    // The params JSON is turned into a DtoIpsMap, whose handle method does the
                    // rest with the current context.
                    if ("toIpsmap".equals(type)) {
                        new Gson().fromJson(params, DtoIpsMap.class).handle(getContext());

                    }


                } catch (Exception e) {

                    // Any JSON or runtime error in any branch ends here and is only printed, so
                    // the page receives no answer for that request.
                    e.printStackTrace();

                }
            }


        });

    }

    /**
     * Turns the payment SDK result into payStateCode 1 (success), -1 (cancelled) or 0 (any
     * failure) and payBackInfo, then posts both to the page callback.
     */
    private WDCallBack payCallback = new WDCallBack() {
        @Override
        public void done(WDResult result) {
            WDPayResult payResult = (WDPayResult) result;
            String info = null;
            int state = 0;
            // For a "FAIL" result the switch runs on the error message instead, so detailed codes
            // such as FAIL_INVALID_PARAMS are told apart; for example result FAIL with errMsg
            // FAIL_EXCEPTION gives state 0 and info FAIL_EXCEPTION.
            String returnStr = "FAIL".equals(payResult.getResult()) ? payResult.getErrMsg() : payResult.getResult();
            LogUtil.info(TAG, "done result=" + returnStr);
            switch (returnStr) {
                case "SUCCESS":// 成功
                    state = 1;
                    info = returnStr;
                    LogUtil.info(TAG, "用户支付成功~");
                    break;

                case "CANCEL":// 用户主动撤销支付
                    state = -1;
                    info = returnStr;
                    LogUtil.warn(TAG, "用户取消支付!");
                    break;

                case "FAIL":// 支付失败
                    state = 0;
                    info = returnStr;
                    // 支付错误信息 错误码
                    String failInfo = "支付失败, 原因: " + payResult.getErrMsg() + ", "
                            + payResult.getDetailInfo();

                    LogUtil.warn(TAG, "info===" + failInfo);

                    break;

                case "UNKNOWN_WAY":// 未知支付渠道
                    state = 0;
                    info = returnStr;
                    LogUtil.warn(TAG, "未知支付渠道");
                    break;

                case "WEIXIN_VERSION_ERROR":// 针对微信 支付版本错误
                    state = 0;
                    info = returnStr;
                    LogUtil.warn(TAG, "针对微信 支付版本错误（版本不支持）");
                    break;

                case "FAIL_EXCEPTION":// 支付过程中的Exception
                    state = 0;
                    info = returnStr;
                    LogUtil.error(TAG, "支付过程中的Exception");
                    break;

                case "FAIL_ERR_FROM_CHANNEL":// 从第三方app支付渠道返回的错误信息
                    state = 0;
                    info = returnStr;

                    LogUtil.error(TAG, "从第三方app支付渠道返回的错误信息，原因: " + payResult.getErrMsg());
                    break;
                case "FAIL_INVALID_PARAMS":// 参数不合法造成的支付失败
                    state = 0;
                    info = returnStr;
                    LogUtil.error(TAG, "参数不合法造成的支付失败");
                    break;
                case "RESULT_PAYING_UNCONFIRMED":// 表示支付中，未获取确认信息
                    state = 0;
                    info = returnStr;
                    LogUtil.error(TAG, "表示支付中，未获取确认信息");
                    break;
                default:
                    state = 0;
                    info = returnStr;
                    LogUtil.error(TAG, "invalid return");
                    break;
            }

            LogUtil.debug("pay", "callBackMethodStr===" + callBackMethod);
            // Nothing is sent when no callback name has been recorded, because the page would have
            // no function to receive it.
            if (!TextUtils.isEmpty(callBackMethod)) {
                JSONObject json = new JSONObject();
                try {
                    //    1成功 -1 支付取消  0 支付失败
                    json.put("payStateCode", state);
                    json.put("payBackInfo", info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.debug("pay", "webView===" + webView);
                // WebView calls must run on the UI thread, while done may be called on whatever
                // thread the payment SDK uses.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // webView is set to null in onDestroy, so a payment that finishes after
                        // the page is gone is dropped here.
                        if (webView != null) {
                            LogUtil.debug("pay", "payBackInfo.toString()===" + json.toString());
                            webView.callHandler(callBackMethod, json.toString(), new CallBackFunction() {

                                @Override
                                public void onCallBack(String data) {


                                }
                            });
                        }

                    }
                });
            }

        }

    };

    /**
     * Queues a reload request on the application-wide list; the page whose URL matches applies it
     * in refreshPages the next time it becomes visible, and Gson gives null for empty input, which
     * is skipped.
     */
    private void registerRefreshPageHandler() {
        webView.registerHandler("refreshPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction jsCallback) {

                LogUtil.info("refreshPage====", data + "");
                RefreshPage refreshPage = new Gson().fromJson(data, RefreshPage.class);
                if (refreshPage != null) {
                    AppApplication.getInstance().getRefreshPages().add(refreshPage);
                }

            }
        });
    }


    /**
     * Below API 23 the permission is granted at install, so the picker opens directly; otherwise a
     * missing grant is requested with REQUEST_READ_STORAGE and onPermissionsGranted calls this
     * method again.
     */
    private void checkStoragePermissionAndPick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
            if (!EasyPermissions.hasPermissions(getContext().getApplicationContext(), perms)) {
                EasyPermissions.requestPermissions(this, "需要读取存储的权限", REQUEST_READ_STORAGE, perms);
            } else {
                openPictureSelector();
            }
        } else {
            openPictureSelector();

        }
    }


    /**
     * Image-only gallery with multiple selection (mode 2), between 1 and maxCount images,
     * compression on and no camera shortcut; the selection comes back to onActivityResult with
     * request code 188.
     */
    private void openPictureSelector() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())//全部.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .maxSelectNum(maxCount)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(2)
                .previewImage(true)
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .isCamera(false)
                .compress(true)
                .glideOverride(160, 160)
                .withAspectRatio(16, 9)
                .isGif(false)
                .previewEggs(true)
                .minimumCompressSize(100)
                .synOrAsy(true)//同步true或异步false
                .isDragFrame(false)
                .forResult(188);
    }


    /**
     * Packs the URL and navigation flag into arguments so they survive the fragment being
     * re-created.
     */
    public static BaseWebviewFragment newInstance(String localUrl, boolean hasNav) {

        BaseWebviewFragment fragment = new BaseWebviewFragment();
        Bundle args = new Bundle();
        args.putString(URL_KEY, localUrl);
        args.putBoolean(HAS_NAVIGATION_KEY, hasNav);
        fragment.setArguments(args);
        return fragment;
    }

    public static BaseWebviewFragment newInstanceWithLoginOut(String localUrl, boolean hasNav, boolean isLoginOut) {

        BaseWebviewFragment fragment = new BaseWebviewFragment();
        Bundle args = new Bundle();
        args.putString(URL_KEY, localUrl);
        args.putBoolean(HAS_NAVIGATION_KEY, hasNav);
        args.putBoolean(LOGIN_OUT_KEY, isLoginOut);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * "H5" forwards open a web page through openPage with no toolbar title; any other type names a
     * native action. Both read the params field that doForward set for this same message.
     */
    private void handleForward(ForwardBean forward) throws Exception {
        if ("H5".equals(forward.getType())) {
            this.openPage(forward.getToPage(), forward.getRefreshUrl(), null, forward.isHasNavigation(), forward.getAnimate(), params);
        } else {
            handleNativeAction(forward.getToPage(), forward.isHasNavigation(), forward.getAnimate(), params);
        }
    }

    /**
     * The "params" object of the latest forward message, or null when it has none or cannot be
     * read as an object.
     */
    private JSONObject params;
    private PayResultHandler payHandler;

    /**
     * Parses the message twice: org.json keeps params as a JSONObject for the native actions, and
     * Gson builds the ForwardBean that drives the dispatch.
     */
    private void doForward(String data, CallBackFunction jsCallback) {
        LogUtil.info("====doForward=====", data);
        // Reset first so a forward without params never reuses the previous message's arguments.
        params = null;
        try {
            JSONObject obj = new JSONObject(data);
            if (obj.has("params")) {
                params = obj.getJSONObject("params");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ForwardBean forward = new Gson().fromJson(data, ForwardBean.class);
            // PublishSubject delivers on the calling thread, so handleForward runs inside this
            // call, after params has been set.
            forwardSubject.onNext(forward);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private Subject<ForwardBean> forwardSubject = PublishSubject.create();

    /**
     * toPage names the native action; actions needing arguments read them from params, and a
     * missing key or null params ends in the catch with nothing opened.
     */
    private void handleNativeAction(String toPage, boolean hasNavigation, String animate, JSONObject params) {
        /**
         *  打开地图
         */
        if ("gotoMap".equals(toPage)) {
            try {
                double longitude = params.getDouble("longitude");
                double latitude = params.getDouble("latitude");
                String hosName = params.getString("hosName");
                // With an empty back stack this page sits inside MainFragment's tabs, so the map
                // is started as a sibling through the parent; otherwise it is pushed onto this
                // page's own stack.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    ((MainFragment) getParentFragment()).startBrotherFragment(MapFragment.newInstance(latitude, longitude, hosName));
                } else {
                    start(MapFragment.newInstance(latitude, longitude, hosName));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /**
         *  打开地图
         */
        if ("gotoDrugstoreMap".equals(toPage)) {
            // Opens the same map screen as MedicalRecommendation below, told apart only by the
            // label passed to newInstance.
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                ((MainFragment) getParentFragment()).startBrotherFragment(DrugstoreMapFragment.newInstance("药店"));
            } else {
                start(DrugstoreMapFragment.newInstance("药店"));
            }

        }
        if ("MedicalRecommendation".equals(toPage)) {
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                ((MainFragment) getParentFragment()).startBrotherFragment(DrugstoreMapFragment.newInstance("医院"));
            } else {
                start(DrugstoreMapFragment.newInstance("医院"));
            }

        }
        if ("easemob".equals(toPage)) {

        }
        // Hands the identity number from params and the saved login cookie to SDKMainActivity as
        // the extras idCard and cookie.
        if ("provideAged".equals(toPage)) {
            try {
                String identifyNum = params.getString("identifyNum");
                String cookie = (String) SharedPrefsUtils.get(AppApplication.getAppContext(), getString(R.string.cookie), "");
                Intent intent = new Intent(getContext(), SDKMainActivity.class);
                LogUtil.info("idcard", identifyNum + "");
                intent.putExtra("idCard", identifyNum);
                intent.putExtra("cookie", cookie);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if ("getConversationList".equals(toPage)) {

        }


        // Same logout path as the broadcast receiver: login screen with the loginout flag, host
        // activity finished, auto-login preference cleared.
        if ("login".equals(toPage)) {
            LogUtil.error("loginout===");
            Intent intent = new Intent(getContext(), LoginActivity.class);
            intent.putExtra(AppApplication.getAppContext().getString(R.string.loginout),true);
            getActivity().startActivity(intent);
            getActivity().finish();
            SharedPrefsUtils.put(AppApplication.getAppContext(), getString(R.string.isAutoLogin), "");

        }

    }


    /**
     * Returns the web page at a position in this fragment manager's list; position 0 holding
     * MainFragment stands for its tabs, so the tab selected in its bottom bar is returned, e.g.
     * position 0 with bar position 2 gives mainFragment.fragments.get(2). Every other entry must
     * be a BaseWebviewFragment or the cast throws.
     */
    private BaseWebviewFragment getFragmentAt(int index) {

        Fragment fragment = getFragmentManager().getFragments().get(index);
        BaseWebviewFragment page;
        if (index == 0 && fragment instanceof MainFragment) {
            MainFragment mainFragment = ((MainFragment) fragment);
            int position = mainFragment.mBottomBar.getCurrentItemPosition();
            page = ((BaseWebviewFragment) mainFragment.fragments.get(position));
        } else {
            page = (BaseWebviewFragment) fragment;
        }
        return page;
    }


    /**
     * Called by the login page after a successful sign-in: saves the reported login fields, stores
     * the cookie for LOGIN_URL so configWebView can copy it into later pages, opens MainActivity,
     * runs the onLoginSuccess hook and finishes the login activity.
     */
    private void gotoHome(String data, CallBackFunction jsCallback) {
        LogUtil.info(TAG, "=====gotoHome====");

        saveLoginInfo(data);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String cookie = cookieManager.getCookie(WebUrls.LOGIN_URL);
        LogUtil.info("cookie", TextUtils.isEmpty(cookie) ? "empty" : "present");
        SharedPrefsUtils.put(AppApplication.getAppContext(), getString(R.string.cookie), cookie + "");
        easeUserName = (String) SharedPrefsUtils.get(AppApplication.getAppContext(), getString(R.string.easeUserName), "");
        easePassword = (String) SharedPrefsUtils.get(AppApplication.getAppContext(), getString(R.string.easePassword), "");
        easePhoto = (String) SharedPrefsUtils.get(AppApplication.getAppContext(), getString(R.string.easePhoto), "");
        easeNickname = (String) SharedPrefsUtils.get(AppApplication.getAppContext(), getString(R.string.easeNickname), "");
        LogUtil.info("easePhoto", easePhoto + "");
        LogUtil.info("easeNickname", easeNickname + "");
        startActivity(new Intent(AppApplication.getAppContext(), MainActivity.class));
        LogUtil.info("hxbundle", hxBundle + "");
        LogUtil.info("==JPush", jPushBundle + "");

        onLoginSuccess();
        getActivity().finish();
        SharedPrefsUtils.put(AppApplication.getAppContext(), AppApplication.getAppContext().getString(R.string.isLoginHx), "");

    }

    /**
     * Pops pages until the one whose url is BASE_URL plus backUrl is on top. With [Main, A, B, C],
     * C on screen and backUrl matching A: B does not match and C is popped, A matches and with
     * needPop B is popped too, leaving A. With needPop false the loop stops with B still on top
     * and the caller's normal back handling removes B.
     */
    private void popBackUntilBackUrl(boolean needPop) {
        if (!TextUtils.isEmpty(backUrl)) {
            FragmentManager fm = getFragmentManager(); // this page has none once it is popped
            List<Fragment> fragments = fm.getFragments();

            for (int i = fragments.size() - 2; i >= 0; i--) {
                // Position 0 is the root and is never compared; without needPop the walk stops
                // there, and with needPop one more pop happens and the loop ends.
                if (i != 0) {
                    BaseWebviewFragment fragment = (BaseWebviewFragment) fragments.get(i);
                    String url = fragment.url;
                    String completeBackUrl = WebUrls.BASE_URL + backUrl;
                    LogUtil.info("url===back", completeBackUrl + "," + url);
                    if (url.equals(completeBackUrl)) {
                        if (needPop) {
                            fm.popBackStackImmediate();
                        }
                        return;
                    }
                } else if (!needPop) {
                    return;
                }
                fm.popBackStackImmediate();
            }


        }
    }

    public static boolean isHttpUrl(String urlString) {
        return !TextUtils.isEmpty(urlString) && (urlString.startsWith("http://") || urlString.startsWith("https://"));
    }


    /**
     * Copies each key the login page sent into its field and into preferences; keys that are
     * absent keep their earlier stored values. The key "isSavaPass" is read exactly as the page
     * spells it.
     */
    private void saveLoginInfo(String data) {
        try {
            JSONObject obj = new JSONObject(data);


            if (obj.has("username")) {
                username = obj.getString("username");
                SharedPrefsUtils.put(AppApplication.getAppContext(), getString(R.string.username), username);

            }
            if (obj.has("password")) {
                password = obj.getString("password");
                SharedPrefsUtils.put(AppApplication.getAppContext(), "password", password);

            }
            if (obj.has("isSavaPass")) {
                isSavePass = obj.getString("isSavaPass");
                SharedPrefsUtils.put(AppApplication.getAppContext(), getString(R.string.isSavaPass), isSavePass);

            }
            if (obj.has("isAutoLogin")) {
                isAutoLogin = obj.getString("isAutoLogin");
                SharedPrefsUtils.put(AppApplication.getAppContext(), getString(R.string.isAutoLogin), isAutoLogin);

            }
            if (obj.has("cover_url")) {
                coverUrl = obj.getString("cover_url");
                SharedPrefsUtils.put(AppApplication.getAppContext(), getString(R.string.coverUrl), coverUrl);

            }
            if (obj.has("dysj")) {
                // dysj is read as an int and replaces timeout; a non-numeric value throws and
                // skips the token that follows.
                timeout = obj.getInt("dysj");
                SharedPrefsUtils.put(AppApplication.getAppContext(), getString(R.string.dysj), timeout);

            }
            if (obj.has("token")) {
                String loginToken = obj.getString("token");

                SharedPrefsUtils.put(AppApplication.getAppContext(), "loginToken", loginToken);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * With an empty back stack this page is a child of the host fragment, so the new page is
     * started through the parent, chosen as LoginFragment or MainFragment by the class name of the
     * first fragment in the list; otherwise it is pushed with start.
     */
    private void startFragment(BaseWebviewFragment fragment) {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            List<Fragment> fragments = getFragmentManager().getFragments();

            if ("LoginFragment".equals(fragments.get(0).getClass().getSimpleName())) {
                ((LoginFragment) getParentFragment()).startBrotherFragment(fragment);
            } else {
                ((MainFragment) getParentFragment()).startBrotherFragment(fragment);
            }
        } else {
            start(fragment);
        }
    }

    /**
     * "*" reloads this page's own url, any other non-empty value loads BASE_URL plus that path,
     * and null or "" leaves the page as it is.
     */
    private void loadPage(String refreshUrl) {
        if (!TextUtils.isEmpty(refreshUrl)) {
            if ("*".equals(refreshUrl)) {
                webView.loadUrl(url);
            } else {
                webView.loadUrl(WebUrls.BASE_URL + refreshUrl);
            }
        }

    }


    /**
     * Each time the page comes on screen it first applies queued reload requests, then calls the
     * page's visibleRefresh handler with "{}"; before the view exists or after onDestroy webView
     * is null and the call is skipped.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();


        refreshPages();
        JSONObject json = new JSONObject();
        LogUtil.info("webview==",webView+"");
        if(webView!=null){
            webView.callHandler("visibleRefresh", json.toString(), null);
        }
    }


    /**
     * Receives refresh paths posted by another page's openPage pop; the observer in onViewCreated
     * passes each to loadPage, and LiveData delivers only while this fragment is started, so a
     * value posted to a hidden page is applied when it returns.
     */
    private MutableLiveData<String> refreshLiveData = new MutableLiveData<>();

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The multi-image storage grant skips the base handling and reopens the picker below;
        // every other grant goes to the base class.
        if (requestCode != REQUEST_READ_STORAGE || maxCount <= 1) super.onPermissionsGranted(requestCode, perms);
        easeUserName = (String) SharedPrefsUtils.get(AppApplication.getAppContext(), getString(R.string.easeUserName), "");
        easePassword = (String) SharedPrefsUtils.get(AppApplication.getAppContext(), getString(R.string.easePassword), "");
        if (requestCode == REQUEST_READ_STORAGE && maxCount > 1) {
            checkStoragePermissionAndPick();

        }

    }

    public void setListener(BaseWebviewFragment.PageNavigationListener listener) {
        this.listener = listener;
    }

    /**
     * Navigates from this page in one of three ways chosen by animate: "pop" returns to an earlier
     * page, "present" loads the target in this same web view, and anything else pushes a new page
     * fragment. A toPage that is not an http(s) URL is taken relative to BASE_URL.
     */
    public void openPage(String toPage, String refreshUrl, String toolbarTitle, boolean hasNavigation, String animate, JSONObject params) {
        LogUtil.info("url", "url===" + toPage);
        String localUrl;
        if (isHttpUrl(toPage)) {
            localUrl = toPage;
        } else {
            localUrl = WebUrls.BASE_URL + toPage;
        }
        if ("pop".equals(animate)) {
            FragmentManager fm = getFragmentManager();
            int size = fm.getBackStackEntryCount();
            // The search starts at the top entry and that stays the target when nothing matches.
            int index = size - 1;
            if (!"".equals(toPage)) {
                for (int i = index; i >= 0; i--) {

                    BaseWebviewFragment page = getFragmentAt(i);
                    String url = page.url;
                    // Query strings are cut off on both sides before comparing, so "a.html?id=1"
                    // matches a page opened as "a.html?id=2"; with three entries and a match at 1,
                    // index becomes 1.
                    localUrl = localUrl.split("\\?")[0];
                    url = url.split("\\?")[0];
                    if (url.equals(localUrl)) {
                        index = i;
                        break;
                    }

                }
                MutableLiveData<String> liveData = getFragmentAt(index).getRefreshLiveData();
                liveData.postValue(refreshUrl);
                // Without POP_BACK_STACK_INCLUSIVE the entry with this id stays and only the
                // entries above it are popped, leaving the matched page on top.
                fm.popBackStack(fm.getBackStackEntryAt(index).getId(), 0);
            } else {
                // An empty toPage means one step back, so the target index moves one below the
                // former top.
                pop();
                index = index - 1;
            }

            LogUtil.info("fs1==", getFragmentManager().getFragments().size() + "," + index);
            // "*" reloads the target's own url, any other non-empty value loads BASE_URL plus that
            // path into the target page, and an empty refreshUrl leaves it unchanged.
            if (!TextUtils.isEmpty(refreshUrl)) {
                if ("*".equals(refreshUrl)) {
                    LogUtil.info("fs*==", refreshUrl);
                    getFragmentAt(index).reloadUrl();

                } else {
                    LogUtil.info("fsrefresh==", refreshUrl);
                    getFragmentAt(index).webView.loadUrl(WebUrls.BASE_URL + refreshUrl);
                }

            }
        } else if ("present".equals(animate)) {
            webView.loadUrl(localUrl);
        } else {
            LogUtil.error("push====");
            BaseWebviewFragment fragment;
            try {
                // A push becomes a FormWebviewFragment only when params carries both "from" and
                // "title"; a missing key, or null params, throws and a plain BaseWebviewFragment
                // is pushed instead.
                fragment = FormWebviewFragment.newInstance(localUrl, hasNavigation, params.getString("from"), params.getString("title"));
            } catch (Exception e) {
                fragment = BaseWebviewFragment.newInstance(localUrl, hasNavigation);
            }
            startFragment(fragment);

        }
    }

    /**
     * Shows or hides the native title bar, following the hasNavigation argument.
     */
    public void dispatchVisible(boolean visible) {
        llTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private int maxCount;
    private int maxBytes;
    private String imageBase64;

    /**
     * Sends the search box text to the title view's callback only when the header's title type is
     * "search" and search methods are configured; returning false leaves the editor's default
     * handling in place.
     */
    public boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        if (h5Header != null && h5Header.getTitleView() != null) {
            HeaderEntity.TitleViewBean titleView = h5Header.getTitleView();
            String searchType = titleView.getType();
            if (searchType != null && "search".equals(searchType)) {
                if (titleView.getSearchMethods() != null && !"".equals(titleView.getSearchMethods())) {
                    webView.callHandler(titleView.getCallBackMethod(), etSearch.getText().toString(), null);
                }
            }
        }
        return false;
    }


    /**
     * When a permission was denied with "don't ask again", the app settings dialog is shown;
     * returning from it lands in onActivityResult with DEFAULT_SETTINGS_REQ_CODE.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }

    }

    public MutableLiveData<String> getRefreshLiveData() {
        return refreshLiveData;
    }

    /**
     * Loads the page's own url again, discarding whatever the web view currently shows.
     */
    public void reloadUrl() {
        LogUtil.info("myurl", url);
        webView.loadUrl(url);
    }

    /**
     * The location handler is created before the handlers are registered because the location
     * branch posts to it, and onDestroy clears it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handler = new LocationHandler(BaseWebviewFragment.this);
        reloadUrl();
        initData();
    }

    /**
     * Callback type kept by setListener, taking the opened URL and whether it shows the native
     * navigation bar.
     */
    public interface PageNavigationListener {
        void onPageOpen(String url, boolean hasNavigation);
    }

    /**
     * Routes results from the QR scanner, camera, single picker and multi-select gallery back to
     * the page through the shared callBackMethod.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.info(TAG, "resultCode:" + resultCode + ",requestCode:" + requestCode);
        // A cancelled scan returns no data and sends nothing; a scan result is wrapped as {"code":
        // result}.
        if (requestCode == REQUEST_SCAN_QR && data != null) {
            String result = data.getExtras().getString("qr_scan_result");
            JSONObject json = new JSONObject();
            try {
                json.put("code", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webView.callHandler(callBackMethod, json.toString(), null);

        }
        // Image results are handled only when the user confirmed; each image is downsampled by
        // loadSampledBitmap with the page's maxBytes and sent as a base64 data URI.
        if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_TAKE_PHOTO || requestCode == REQUEST_PICK_IMAGE || requestCode == 188)) {
            JSONArray jsonArray = new JSONArray();
            if (requestCode == REQUEST_PICK_IMAGE) {
                Uri pickedUri = data.getData();
                String picPath;
                picPath = FileUtils.getPath(getContext(), pickedUri);
                Uri photoUri = Uri.fromFile(new File(picPath));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoUri = FileProvider.getUriForFile(getContext(), AppApplication.getAppContext().getPackageName() + ".fileprovider",
                            new File(photoUri.getPath()));

                }
                try {

                    imageBase64 = BitmapUtils.toBase64(BitmapUtils.loadSampledBitmap(activity, photoUri, maxBytes));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_TAKE_PHOTO) {
                LogUtil.error("====相机====");

                photoUri = Uri.fromFile(photoFile);


                try {
                    imageBase64 = BitmapUtils.toBase64(BitmapUtils.loadSampledBitmap(activity, photoUri, maxBytes));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 188) {
                // Every selected image is encoded and added to the images array; imageBase64 is
                // overwritten each time, so it ends up holding the last one.
                List<LocalMedia> files = PictureSelector.obtainMultipleResult(data);
                for (int i = 0; i < files.size(); i++) {
                    String thumbPath = files.get(i).getPath();
                    LogUtil.dLogger(TAG, "path" + i + "===" + thumbPath);

                    Uri imageUri = Uri.parse("file:///" + thumbPath);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri = FileProvider.getUriForFile(getContext(), AppApplication.getAppContext().getPackageName() + ".fileprovider",
                                new File(imageUri.getPath()));

                    }
                    try {

                        imageBase64 = BitmapUtils.toBase64(BitmapUtils.loadSampledBitmap(activity, imageUri, maxBytes));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(imageBase64)) {
                        jsonArray.put("data:image/png;base64," + imageBase64);
                    }
                }
            }

            String result;

            try {
                LogUtil.info("avatar", "data:image/png;base64," + imageBase64);
                JSONObject json = new JSONObject();
                // avatar always carries the last encoded image and images is added only when the
                // gallery produced at least one; with two gallery picks, avatar holds the second
                // and images holds both.
                json.put("avatar", "data:image/png;base64," + imageBase64);
                if (jsonArray.length() > 0) {
                    json.put("images", jsonArray);
                }

                result = json.toString();
                LogUtil.logDebug(TAG, result);

                if (callBackMethod != null) {

                    webView.callHandler(callBackMethod, result, new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {

                            LogUtil.info("location==", data + "");
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Reached on return from the settings screen opened by onPermissionsDenied.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            // Do something after user returned from app settings screen, like showing a Toast.
            Toast.makeText(AppApplication.getAppContext(), R.string.returned_from_app_settings_to_activity, Toast
                    .LENGTH_SHORT).show();
        }
    }

    /**
     * The host activity captured in onCreateView, kept so onDestroy can unregister the receiver
     * with the same activity it was registered on.
     */
    private Activity activity;
    /**
     * Taken from the header's left.backUrl; once set, header back clicks, swipes and the back key
     * pop down to that page instead of one step.
     */
    private String backUrl;

    /**
     * Relays header taps to the page callbacks described by h5Header; no action is taken before
     * the page has sent a header.
     */
    @Override
    @OnClick({R.id.img_left, R.id.txt_left, R.id.img_right, R.id.txt_right, R.id.txt_title, R.id.et_search})
    public void onClick(View v) {
        InputMethodManager imm;
        switch (v.getId()) {

            case R.id.et_search:
                LogUtil.info("et_search", "et_search");
                if (h5Header != null && h5Header.getTitleView() != null) {


                    HeaderEntity.TitleViewBean titleView = h5Header.getTitleView();
                    String type = titleView.getType();
                    if (type != null && "search".equals(type)) {
                        if (titleView.getCallBackMethod() != null && !"".equals(titleView.getCallBackMethod())) {
                            webView.callHandler(titleView.getCallBackMethod(), etSearch.getText().toString(), null);
                        }
                    }
                }
                break;
            // With a left config, type "back" pops to backUrl or one page, then the left callback
            // is called with no data and the method returns without hiding the keyboard; without a
            // left config the tap just pops and hides the keyboard.
            case R.id.img_left:
                LogUtil.error("left====");
                if (h5Header == null) {
                    return;
                }

                if (h5Header != null) {
                    if (h5Header.getLeft() != null) {
                        HeaderEntity.LeftBean left = h5Header.getLeft();
                        if (!TextUtils.isEmpty(left.getType()) && "back".equals(left.getType())) {
                            if (!TextUtils.isEmpty(backUrl)) {
                                LogUtil.error("backurl============");
                                popBackUntilBackUrl(true);
                            } else {
                                pop();
                            }
                        }
                        if (left.getCallBackMethod() != null && !"".equals(left.getCallBackMethod())) {
                            webView.callHandler(left.getCallBackMethod(), null, null);
                        }
                        return;
                    } else {
                        pop();
                    }
                }
                imm = (InputMethodManager) getContext().getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                }
                break;
            // Unlike the image button, the text button never pops when a left config exists; it
            // only calls the page's left callback.
            case R.id.txt_left:

                if (h5Header == null) {
                    return;
                }

                if (h5Header != null) {

                    if (h5Header.getLeft() != null) {
                        HeaderEntity.LeftBean left = h5Header.getLeft();
                        if (left.getCallBackMethod() != null && !"".equals(left.getCallBackMethod())) {
                            webView.callHandler(left.getCallBackMethod(), null, new CallBackFunction() {
                                @Override
                                public void onCallBack(String data) {
                                    LogUtil.info("leftcallback", data + "");
                                }
                            });
                        }
                        return;
                    } else {
                        pop();
                    }
                }
                imm = (InputMethodManager) getContext().getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                }
                break;
            case R.id.img_right:


                if (h5Header == null) {
                    return;
                }

                if (h5Header != null && h5Header.getRight() != null) {
                    HeaderEntity.RightBean right = h5Header.getRight();
                    if (right.getCallBackMethod() != null && !"".equals(right.getCallBackMethod())) {
                        webView.callHandler(right.getCallBackMethod(), null, null);
                    }
                }
                break;
            case R.id.txt_right:


                if (h5Header == null) {
                    return;
                }

                if (h5Header != null && h5Header.getRight() != null) {
                    HeaderEntity.RightBean right = h5Header.getRight();
                    if (right.getCallBackMethod() != null && !"".equals(right.getCallBackMethod())) {
                        webView.callHandler(right.getCallBackMethod(), null, null);
                    }
                }
                break;
            // The title tap reaches the page only when the title view's type is "title" and it has
            // a non-empty callback.
            case R.id.txt_title:
                if (h5Header == null) {
                    return;
                }

                if (h5Header != null && h5Header.getTitleView() != null) {

                    HeaderEntity.TitleViewBean titleView = h5Header.getTitleView();
                    if (titleView.getCallBackMethod() != null && titleView.getType() != null && titleView.getType() != null && "title".equals(titleView.getType())) {
                        if (titleView.getCallBackMethod() != null && !"".equals(titleView.getCallBackMethod())) {
                            webView.callHandler(titleView.getCallBackMethod(), null, null);
                        }
                    }
                }

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the defaults stay: url "", hasNavigation true, isLoginOut false.
        if (getArguments() != null) {
            url = getArguments().getString(URL_KEY);
            hasNavigation = getArguments().getBoolean(HAS_NAVIGATION_KEY);
            isLoginOut = getArguments().getBoolean(LOGIN_OUT_KEY);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The channel saved under "SD" picks the layout: "deqing" gets the alternate layout, every
        // other value the default one.
        channel = PreferenceUtils.getString(_mActivity, "SD");
        LogUtil.info(TAG, "channel===" + channel);
        View root = inflater.inflate(!TextUtils.isEmpty(channel) && "deqing".equals(channel) ? R.layout.fragment_base_webview_dq : R.layout.fragment_base_webview, container, false);
        ButterKnife.bind(this, root);
        activity = getActivity();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.wonder.sendBroadCast");
        activity.registerReceiver(loginOutReceiver, intentFilter);
        LogUtil.info("hasNavigation", hasNavigation + "");
        dispatchVisible(hasNavigation);
        configWebView();
        // The root is wrapped by attachToSwipeBack so the page can be dragged away from the edge,
        // which setupSwipeBack listens to.
        return attachToSwipeBack(root);
    }

    /**
     * Releases the payment service and tears down the web view, detaching it from its parent
     * before destroy; destroy runs in a try because its Throwable is only printed here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        WDPay.ReleasePayserver();
        if (webView != null) {
            LogUtil.info("onDestroy===url", url);

            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        // Pending location polls are dropped so LocationHandler does not touch the page after it
        // is destroyed; this assumes onActivityCreated created the handler.
        handler.removeCallbacksAndMessages(null);

        // Nulling webView is what lets payCallback and onSupportVisible notice that the page is
        // gone.
        webView = null;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler = null;
        }
        if (activity != null) {
            activity.unregisterReceiver(loginOutReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear cancels the forward subscription and in-flight requestData calls while leaving the
        // container reusable.
        disposables.clear();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /**
         *  刷新页面
         */
        refreshLiveData.observe(this, url -> {
            // Observed with the fragment itself as owner, so posted refresh paths go to loadPage
            // for as long as the fragment lives.
            loadPage(url);
        });

    }

    /**
     * Sets up the web view before its first load: JavaScript and DOM storage on, "
     * android_appName" appended to the user agent, the saved login cookie copied in for every page
     * except the login page, and the bridge clients installed.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void configWebView() {
        WebSettings settings = webView.getSettings();

        String userAgent = settings.getUserAgentString();
        settings.setUserAgentString(userAgent + " android_appName");

        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NORMAL);
        LogUtil.info("dddddddd=====", WebUrls.LOGIN_URL + "," + url);
        if (!WebUrls.LOGIN_URL.equals(url)) {

            String cookie = (String) SharedPrefsUtils.get(AppApplication.getAppContext(), getString(R.string.cookie), "");
            CookieHelper.syncCookie(AppApplication.getAppContext(), cookie);
        }

        // DefaultHandler receives bridge messages that name no registered handler.
        webView.setDefaultHandler(new DefaultHandler());
        LogUtil.error("setWebChromeClient======");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                progressbar.setProgress(newProgress);
                // The progress bar is hidden once loading reaches 100 and is not shown again here.
                if (newProgress == 100) {
                    progressbar.setVisibility(View.GONE);
                }
            }

        });

        // registerHandler and callHandler depend on BridgeWebViewClient carrying the bridge
        // messages, so this client must remain a BridgeWebViewClient.
        webView.setWebViewClient(new BridgeWebViewClient(webView));


    }


    /**
     * Used only for the login URL: pushes saved credentials to the page and registers gotoHome,
     * which the page calls after a successful login.
     */
    protected void initHomeMode() {
        sendLoginInfo();
        webView.registerHandler("gotoHome", (data, function) -> gotoHome(data, function));


    }

    protected void onLoginSuccess() {

    }

    /**
     * Drops session cookies and flushes the cookie store, then sends the stored username,
     * password, auto-login, save-password and token values to the page's initLoginInfo under the
     * same keys saveLoginInfo reads back.
     */
    protected void sendLoginInfo() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true); // 允许接受 cookies
        cookieManager.removeSessionCookie();
        CookieSyncManager.getInstance().sync();


        username = (String) SharedPrefsUtils.get(AppApplication.getAppContext(), getString(R.string.username), "");
        password = (String) SharedPrefsUtils.get(AppApplication.getAppContext(), "password", "");
        isAutoLogin = (String) SharedPrefsUtils.get(AppApplication.getAppContext(), getString(R.string.isAutoLogin), "");
        isSavePass = (String) SharedPrefsUtils.get(AppApplication.getAppContext(), getString(R.string.isSavaPass), "");
        String loginToken = (String) SharedPrefsUtils.get(AppApplication.getAppContext(), "loginToken", "");
        // For the "deqing" channel, an empty or "false" save-password flag is sent as "true".
        if (TextUtils.isEmpty(isSavePass) || "false".equals(isSavePass)) {
            if ("deqing".equals(channel)) {
                isSavePass = "true";
            }
        }
        JSONObject data = new JSONObject();
        try {
            data.put(getString(R.string.username), username);
            data.put("password", password);
            data.put(getString(R.string.isAutoLogin), isAutoLogin);
            data.put(getString(R.string.isSavaPass), isSavePass);
            data.put("token", loginToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.info("initLoginInfo", username + "");
        webView.callHandler("initLoginInfo", data.toString(), null);
    }

    private String easeUserName;
    private String easePassword;
    private String easePhoto;
    private String easeNickname;

    /**
     * Builds the native title bar from the header JSON the page sends; a missing type counts as
     * "update", which changes controls on top of the current state, while "init" first hides every
     * header control.
     */
    public void registerSetHeaderHandler() {

        webView.registerHandler("setHeader", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction jsCallback) {
                LogUtil.info("=====setHeader====", data + "");

                if (data != null) {

                    h5Header = new Gson().fromJson(data, HeaderEntity.class);
                    if (h5Header.getType() == null) {
                        h5Header.setType("update");
                    }

                    if ("init".equals(h5Header.getType())) {
                        imgLeft.setVisibility(View.GONE);
                        txtLeft.setVisibility(View.GONE);
                        imgRight.setVisibility(View.GONE);
                        txtTitle.setVisibility(View.GONE);
                        txtRight.setVisibility(View.GONE);
                        rlEt.setVisibility(View.GONE);
                    }

                    HeaderEntity.LeftBean left = h5Header.getLeft();

                    // With no left config, the back arrow appears only when the back stack has
                    // entries, so a root tab page shows none.
                    if (left == null) {
                        if (getFragmentManager().getBackStackEntryCount() != 0) {
                            imgLeft.setVisibility(View.VISIBLE);
                        } else {
                            imgLeft.setVisibility(View.GONE);
                        }
                        imgLeft.setImageDrawable(DisplayUtils.getTintedDrawable(R.drawable.arrow_right, R.color.white));
                    }
                    if (h5Header.getLeft() != null) {


                        if ("title".equals(left.getType())) {
                            if (left.getTitle() != null && !"".equals(left.getTitle())) {
                                txtLeft.setVisibility(View.VISIBLE);
                                txtLeft.setText(left.getTitle());
                                imgLeft.setVisibility(View.GONE);
                            }
                        } else if ("image".equals(left.getType())) {
                            if (left.getImgName() != null && !"".equals(left.getImgName())) {
                                imgLeft.setVisibility(View.VISIBLE);
                                txtLeft.setVisibility(View.GONE);
                                LogUtil.info("leftimag", left.getImgName() + "");
                                imgLeft.setImageResource(ResourceUtils.getDrawableId(left.getImgName()));

                                String imgUrl = left.getImgUrl();
                                if (imgUrl != null && !"".equals(imgUrl)) {
                                    imgLeft.setVisibility(View.VISIBLE);
                                    txtLeft.setVisibility(View.GONE);
                                    Glide.with(AppApplication.getInstance()).load(imgUrl).into(imgLeft);

                                }
                            }
                        } else if ("back".equals(left.getType())) {
                            imgLeft.setVisibility(View.VISIBLE);
                            txtLeft.setVisibility(View.GONE);
                            imgLeft.setImageDrawable(DisplayUtils.getTintedDrawable(R.drawable.arrow_right, R.color.white));
                        }

                        // A non-empty backUrl switches back handling to popBackUntilBackUrl and
                        // adds a swipe listener for the same behaviour.
                        if (!TextUtils.isEmpty(left.getBackUrl())) {
                            backUrl = left.getBackUrl();
                            setupSwipeBack();
                        }
                        // isMark adds a small empty badge over the left icon.
                        if (left.isMark()) {
                            BadgeView badge = new BadgeView(AppApplication.getAppContext(), imgLeft);
                            badge.setText("");
                            badge.setTextSize(3.0f);
                            badge.show();
                        }
                    }
                    if (h5Header.getRight() != null) {
                        HeaderEntity.RightBean right = h5Header.getRight();
                        if ("title".equals(right.getType())) {
                            if (right.getTitle() != null && !"".equals(right.getTitle())) {
                                txtRight.setVisibility(View.VISIBLE);
                                txtRight.setText(right.getTitle());
                                imgRight.setVisibility(View.GONE);
                            }
                        }
                        if ("image".equals(right.getType())) {
                            if (right.getImgName() != null && !"".equals(right.getImgName())) {
                                imgRight.setVisibility(View.VISIBLE);
                                txtRight.setVisibility(View.GONE);
                                imgRight.setImageResource(ResourceUtils.getDrawableId(right.getImgName()));
                            }
                            // A remote right image is loaded with Glide over any local drawable
                            // set just above.
                            if (right.getImgUrl() != null && !"".equals(right.getImgUrl())) {
                                imgRight.setVisibility(View.VISIBLE);
                                Glide.with(AppApplication.getInstance()).load(right.getImgUrl()).into(imgRight);
                            }
                        }
                        if (right.isMark()) {
                            BadgeView badge = new BadgeView(AppApplication.getAppContext(), imgRight);
                            badge.show();

                        }
                    }
                    /**
                     *  标题样式修改
                     */
                    Resources resource = AppApplication.getAppContext().getResources();

                    if (h5Header.getTitleView() != null) {
                        // Only the yunnan channel gets the bg_top background when a title view is
                        // present.
                        if (ChannelConfig.Channel.yunnan.toString().equals(channel)) {
                            llTitle.setBackgroundResource(R.drawable.bg_top);
                        }
                        HeaderEntity.TitleViewBean title = h5Header.getTitleView();

                        if ("title".equals(title.getType())) {
                            txtTitle.setTextColor(resource.getColor(R.color.white));

                            if (title.getTitle() != null && !"".equals(title.getTitle())) {
                                txtTitle.setVisibility(View.VISIBLE);
                                txtTitle.setText(title.getTitle());
                            }

                        }
                        if ("search".equals(title.getType())) {

                            if (title.getPlaceholder() != null && !"".equals(title.getPlaceholder())) {
                                rlEt.setVisibility(View.VISIBLE);
                                txtHint.setText(title.getPlaceholder());
                                // Special channels and deqing get a white hint over a search
                                // background at alpha 100 of 255.
                                if (Arrays.asList(ChannelConfig.SPECIAL_CHANNELS).contains(channel) || ChannelConfig.Channel.deqing.toString().equals(channel)) {
                                    txtHint.setTextColor(getResources().getColor(R.color.white));
                                    rlEt.getBackground().setAlpha(100);
                                }
                            }

                            // With a title callback the search box cannot take focus, so a tap
                            // reaches onClick, which sends the text to that callback.
                            if (title.getCallBackMethod() != null) {
                                etSearch.setFocusable(false);
                            }
                            if (title.getSearchMethods() != null) {
                                HeaderEntity.TitleViewBean.SearchMethodsBean methods = title.getSearchMethods();
                                // Focus changes call the page's editingdidbegin or editingdidend
                                // handlers with "", and each is skipped when the page did not name
                                // one.
                                etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                        if (hasFocus) {
                                            llDefault.setVisibility(View.GONE);
                                            if (methods.getEditingdidbegin() == null) {
                                                return;
                                            }
                                            webView.callHandler(methods.getEditingdidbegin(), "", null);

                                        } else {
                                            if (methods.getEditingdidend() == null) {
                                                return;
                                            }
                                            webView.callHandler(methods.getEditingdidend(), "", null);

                                        }
                                    }
                                });
                                etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                    @Override
                                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                        switch (actionId) {
                                            // The keyboard's search action sends {"inputValue":
                                            // trimmed text} to editingchanged; returning false
                                            // keeps the default editor handling.
                                            case EditorInfo.IME_ACTION_SEARCH:
                                                if (methods.getEditingchanged() != null) {
                                                    try {
                                                        JSONObject obj = new JSONObject();
                                                        obj.put("inputValue", etSearch.getText().toString().trim());

                                                        webView.callHandler(methods.getEditingchanged(), obj.toString(), null);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                                break;
                                        }

                                        return false;
                                    }
                                });
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Listens to swipe-back drags on this page so that a swipe behaves like the back arrow with
     * backUrl set.
     */
    protected void setupSwipeBack() {
        getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.OnSwipeListener() {
            @Override
            public void onDragScrolled(float fractionAnchor) {
                if (fractionAnchor > 0.3 && isAdded()) { // the first call pops this page
                    popBackUntilBackUrl(true);
                }

            }

            @Override
            public void onEdgeTouch(int orientation) {

            }

            @Override
            public void onDragStateChange(int state) {
                LogUtil.info("onDragStateChange", state + "");
            }
        });
    }

    /**
     * With backUrl set, pops until the target page sits one below the top, then lets the default
     * back handling remove that last page; without it only the default handling runs.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (!TextUtils.isEmpty(backUrl)) {
            popBackUntilBackUrl(false);
        }
        return super.onBackPressedSupport();

    }


    /**
     * Delivers a payment outcome to the page: msg.what is the state code (-1, 0 or 1) and msg.obj
     * the info text, sent as payStateCode and payBackInfo to the fragment's callBackMethod.
     */
    static class PayResultHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep the fragment alive.
         */
        WeakReference<BaseWebviewFragment> fragmentRef;

        public PayResultHandler(BaseWebviewFragment fragment) {
            fragmentRef = new WeakReference<BaseWebviewFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            BaseWebviewFragment fragment = fragmentRef.get();
            if (fragmentRef != null) {

                String info = "";
                switch (msg.what) {
                    case -1:
                    case 0:
                    case 1:
                        info = (String) msg.obj;
                        break;
                    default:
                        break;
                }
                LogUtil.info(TAG, "msg.what=" + msg.what + " info=" + info);
                if (fragment.callBackMethod != null) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("payStateCode", msg.what);
                        json.put("payBackInfo", info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    fragment.webView.callHandler(fragment.callBackMethod, json.toString(), new CallBackFunction() {

                        @Override
                        public void onCallBack(String data) {


                        }
                    });
                }
            }
        }

    }

    /**
     * Polls every 500 ms until a latitude other than 0.0 is known, then sends latitude and
     * longitude as strings to the shared callback, stops location updates and drops any queued
     * poll.
     */
    class LocationHandler extends Handler {
        WeakReference<BaseWebviewFragment> fragmentRef;

        public LocationHandler(BaseWebviewFragment fm) {
            fragmentRef = new WeakReference<>(fm);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseWebviewFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (msg.what == MSG_POLL_LOCATION) {
                    if (fragment.latitude != 0.0d) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("latitude", fragment.latitude + "");
                            json.put("longitude", fragment.longitude + "");
                            LogUtil.info("json===", json.toString() + "");
                            if (fragment.callBackMethod != null) {
                                fragment.webView.callHandler(fragment.callBackMethod, json.toString(), new CallBackFunction() {
                                    @Override
                                    public void onCallBack(String data) {
                                        LogUtil.info("location==", data + "");
                                    }
                                });
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        fragment.stopLocation();
                        fragment.handler.removeMessages(MSG_POLL_LOCATION);
                    } else {
                        // Still no fix, so the same message is queued again 500 ms later; the loop
                        // ends only on a fix or when onDestroy clears the handler.
                        fragment.handler.sendEmptyMessageDelayed(MSG_POLL_LOCATION, 500);
                    }
                }

            }
        }
    }

}
