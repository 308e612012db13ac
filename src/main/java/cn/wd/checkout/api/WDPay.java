/*
 * Starts an in-app payment: it checks the merchant credentials and channel, validates the order
 * fields, and posts them on a background executor to a charge server. The server's reply is then
 * passed to the Alipay SDK, the WeChat SDK or a union-pay activity. Results go back by one of two
 * routes held in static fields: a WDCallBack that receives WDPayResult objects, or a Handler that
 * receives Messages. A Message's what is 1 for an Alipay success, -1 for an Alipay cancel and 0
 * otherwise, and its obj reads "CODE /message". A paying flag in PayContext is checked before each
 * request and set when a request is accepted, so a second request made while one runs is dropped.
 * The flag is cleared again after each outcome is reported.
 */
package cn.wd.checkout.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.wd.checkout.processor.PayContext;
import cn.wd.checkout.processor.PayException;
import cn.wd.checkout.processor.ApiClient;
import cn.wd.checkout.processor.PayParams;
import cn.wd.checkout.processor.ParamValidator;
import cn.wd.checkout.processor.PaymentManager;
import cn.wd.checkout.processor.PayResponse;

import com.alipay.sdk.app.PayTask;
import com.belvalin.android.module.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Only the single instance from getInstance runs requests; the result routes and the WeChat API
 * live in static fields that later requests replace.
 */
public class WDPay {
	private static final String TAG = "Checkout WDPay";
	/**
	 * 微信支付API
	 */
	public static IWXAPI wxAPI = null;

	/**
	 * Created lazily by getInstance and set back to null by ReleasePayserver, after which the next
	 * getInstance builds a fresh one.
	 */
	private static WDPay instance;
	/**
	 * 支付回调处理
	 */
	public static WDCallBack payCallback = null;
	/**
	 * 支付信息
	 */
	public static Handler payHandler = null;

	private WDPay() {
	}

	/**
	 * Synchronized so two threads can't both see null and build two instances. Creating the
	 * instance also clears both result routes; an existing instance is returned with its routes
	 * untouched.
	 */
	public static synchronized WDPay getInstance() {
		if (instance == null) {
			instance = new WDPay();
			payCallback = null;
			payHandler = null;
		}
		return instance;
	}
	
	/**
	 * removeCallbacksAndMessages(null) discards any result Messages still queued on the Handler,
	 * so none reach the caller after release.
	 */
	public static void ReleasePayserver(){
		instance=null;
		payCallback = null;
		if(payHandler!=null){
			payHandler.removeCallbacksAndMessages(null);
		}
		payHandler = null;
	}

	/**
	 * 初始化微信支付接口
	 * 
	 * @param wx_appid 微信AppID.
	 * @return 返回错误信息，null表示没有错误.
	 */	
	private static String initWechatPay(Context context,final String wx_appid) {
        // Stays null when registration succeeds; each failure below sets an error text and logs
        // it.
        String result = null;
        if(context==null){
        	result = "Error: initWechatPay里，context参数不能为null.";
			LogUtil.e(TAG, result);
			return result;
        }else if(wx_appid==null || wx_appid.length()==0){
        	result = "Error: initWechatPay里，wx_appid必须为合法的微信AppID.";
			LogUtil.e(TAG, result);
			return result;
        }
        // The API object must exist before the support check, because isWXPaySupported reads this
        // static field and returns false while it is null.
        wxAPI = WXAPIFactory.createWXAPI(context,
                null);
        // The app id is kept in PayContext even when the installed WeChat cannot pay.
        PayContext.getInstance().wxAppId = wx_appid;
        try {
        	// registerApp runs only when the installed WeChat reports an API level of at least
        	// Build.PAY_SUPPORTED_SDK_INT; otherwise an error text is returned without throwing.
        	if(isWXPaySupported()){//支持微信支付  
        		wxAPI.registerApp(wx_appid);
        	}else{
        		result = "Error: 安装的微信版本不支持支付.";
        		LogUtil.d(TAG,result);//微信版本不支持支付   
        	}
        } catch (Exception e) {
        	result = "Error: 无法注册微信 " + wx_appid+". Exception: "+e.getMessage();
			LogUtil.e(TAG, result);
		}
        return result;
    }

	/**
	 * 判断是否安装了微信APP并且API支持支付
	 */
	public static boolean isWXAppInstalledAndSupported() {
        // False until initWechatPay has created wxAPI, so this check only has meaning after a
        // WeChat payment reply has been handled.
        return wxAPI!=null && wxAPI.isWXAppInstalled() && isWXPaySupported();
    }

	/**
	 * 判断微信版本是否支持支付功能
	 */
	public static boolean isWXPaySupported() {
        // A missing wxAPI counts as unsupported.
        return wxAPI!=null && wxAPI.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }

	/**
	 * Returns null when every check passes, otherwise the first failing message. Checks run in
	 * order: title, order number, fee, description. payParams is filled only after all pass, so a
	 * rejected call leaves it as constructed. A fee of 0 passes, because only negative values are
	 * rejected. billNumDesc, billExtras and submerno are copied without checks.
	 */
	private String prepareParametersForPay(String submerno,
										   String billTitle, String billTitleDesc, Long billTotalFee, String billNum, String billNumDesc,
										   Map<String, String> billExtras,
										   PayParams payParams) {
		if (!ParamValidator.isValidTitle(billTitle)) {
			return "parameters: 不合法的参数-订单标题长度不合法, 32个字节内, 汉字以2个字节计";
		}
		if (!ParamValidator.isValidOrderNo(billNum)) {
			return "parameters: 订单号必须是长度8~32位字母和数字组合成的字符串";
		}
		if (billTotalFee < 0) {
			return "parameters: billTotalFee "+billTotalFee+" 格式不正确, 必须是以分为单位的正整数, 比如100表示1元";
		}
		if (!ParamValidator.isValidString(billTitleDesc)) {
			return "parameters: billTitle_desc "+billTitleDesc+"商品描述不可为空！";
		}
		payParams.title = billTitle;
		payParams.billTitleDesc = billTitleDesc;
		payParams.billTotalFee = billTotalFee;
		payParams.billNum = billNum;
		payParams.billNumDesc = billNumDesc;
		payParams.billExtras = billExtras;
		payParams.submerno = submerno;
		return null;
	}

	/**
	 * 支付宝app方式发起支付宝支付
	 * 
	 * @param responseBean 支付服务器返回的对象
	 */
	private void reqAliPaymentViaAPP(Context context, PayResponse responseBean) {
		// A null reply only clears the paying flag; neither route is notified.
		if (responseBean == null){
			LogUtil.e("reqAliPaymentViaAPP-responseBean = null");
			setPayingState(context, false);
			return;
		}
		// The defaults describe a failure, and only the status branches below change them. flag
		// becomes Message.what for the Handler route.
		final String errorCodeAlreadyCanceled = "CANCEL";
		String payResult = "FAIL";
		String errorCode = "";
		String errorMsg = "";
		String orderInfo = "";
		int flag = 0;
		PayResponse.PayData data = responseBean.getData();
		// Without a data object, the failure is reported as a server error and Alipay is never
		// opened.
		if (data == null) {
			payResult = "FAIL_ERR_FROM_SERVER";
			errorCode = "FAIL_INVALID_PARAMS";
			errorMsg = " /channelType参数不合法";
			flag = 0;
		} else {
			orderInfo = data.getOrderInfo();
			// 开始支付
			String resultStatus = "";
			// The cast needs an Activity context; any other Context throws ClassCastException,
			// which the worker's RuntimeException catch reports. pay returns its result string
			// synchronously, so it runs here on the executor thread.
			PayTask alipay = new PayTask((Activity) context);
			String result = alipay.pay(orderInfo, true);

			// 对支付结果进行解析
            Pattern pattern = Pattern.compile("resultStatus=\\{(\\d+?)\\}");
            // The pattern captures the digits inside the braces after resultStatus=. For example,
            // "resultStatus={6001};memo={...}" gives "6001". With no match the status is empty and
            // ends in the unknown-error branch.
            Matcher matcher = pattern.matcher(result);
            if (matcher.find()) {
                resultStatus = matcher.group(1);
            } else {
                resultStatus = "";
            }
            // 9000 maps to success with flag 1, and 6001 to a cancel with flag -1. 8000 is
            // unconfirmed; 4000, 6002 and any other value are channel failures. All of these use
            // flag 0 and keep payResult as FAIL.
            if (resultStatus.equals("9000")) {
                payResult = "SUCCESS";
                errorCode = "SUCCESS";
                errorMsg = "SUCCESS";
                flag = 1;
            } else if (resultStatus.equals("6001")) {
                payResult = errorCodeAlreadyCanceled;
                errorCode = errorCodeAlreadyCanceled;
                errorMsg = errorCodeAlreadyCanceled;
                flag = -1;
            } else {
                if (resultStatus.equals("8000")) {
                    errorCode = "RESULT_PAYING_UNCONFIRMED";
                    errorMsg = "订单正在处理中，无法获取成功确认信息";
                } else {
                    errorCode = "FAIL_ERR_FROM_CHANNEL";
                    if (resultStatus.equals("4000")) {
                        errorMsg = "订单支付失败";
                    } else if (resultStatus.equals("6002")) {
                        errorMsg = "网络连接出错";
                    } else {
                        errorMsg = "未知错误 /" + resultStatus;
                    }
                }
                flag = 0;
            }
		}
		// Both routes are notified if both are set. Each request that starts clears the other one,
		// so normally only one fires.
		if (payCallback != null) {
			payCallback.done(new WDPayResult(payResult, errorCode, errorMsg));
		}
		if (payHandler != null) {
			Message msg = payHandler.obtainMessage();
			msg.what = flag;
			msg.obj = errorCode + " /" + errorMsg;
			payHandler.sendMessage(msg);
		}
		// Cleared only after both routes have been notified.
		setPayingState(context, false);
	}

	/**
	 * Handler form of the entry point: it stores appId and appSecret in PayContext and lets only
	 * alipay, wepay and uppaydirect_appand through. It then calls the Handler form of
	 * reqPaymentAsync with no timeout. The credentials are stored before the channel check, so
	 * even a rejected channel replaces them.
	 */
	private static void reqPayAsync(Context context,String appId,String appSecret,
									WDReqParams.WDChannelTypes channelType,
									String submerno,
									String billTitle, String billTitleDesc, Long billTotalFee, String billNum, String billNumDesc,
									Map<String,String> billExtras, Handler payHandler) {
		// Makes sure instance exists before it is used below; a newly created instance also clears
		// both routes.
		getInstance();
		if (payHandler == null) {
			LogUtil.e(TAG,"请初始化mHandler");
			return;
		}
		if (appId != null && appSecret != null) {
			PayContext payContext = PayContext.getInstance();
			payContext.appId = appId;
			payContext.appSecret = appSecret;
			if (!WDReqParams.WDChannelTypes.alipay.equals(channelType)
					&& !WDReqParams.WDChannelTypes.wepay.equals(channelType)
					&& !WDReqParams.WDChannelTypes.uppaydirect_appand.equals(channelType)) {
				if (payHandler != null) {
					Message msg = payHandler.obtainMessage();
					msg.what = 0;
					msg.obj = "UNKNOWN_WAY /暂不支持的支付渠道！";
					payHandler.sendMessage(msg);
				}
			} else {
				instance.reqPaymentAsync(context,channelType, submerno, billTitle, billTitleDesc, billTotalFee, billNum, billNumDesc, null, billExtras, payHandler);
			}
			return;
		}
		// Reached only when appId or appSecret is null.
		String errMsg = "parameters: 请设置支付平台"+"appId和"+"appSecret";
		Message msg = payHandler.obtainMessage();
		msg.what = 0;
		msg.obj = "FAIL_INVALID_PARAMS /" + errMsg;
		payHandler.sendMessage(msg);
	}

	/**
	 * Callback form of the entry point, with the same checks as the Handler form. An unsupported
	 * channel or missing credentials is reported through the callback on the calling thread,
	 * before any background work starts.
	 */
	public static void reqPayAsync(Context context,String appId,String appSecret,
								   WDReqParams.WDChannelTypes channelType,
								   String submerno,String billTitle, String billTitleDesc, Long billTotalFee,
								   String billNum, String billNumDesc,
								   Map<String,String> billExtras, WDCallBack callback) {
		getInstance();
		if (callback == null) {
			LogUtil.e(TAG,"请初始化callback");
			return;
		}
		if (appId != null && appSecret != null) {
			PayContext payContext = PayContext.getInstance();
			payContext.appId = appId;
			payContext.appSecret = appSecret;
			if (!WDReqParams.WDChannelTypes.alipay.equals(channelType)
					&& !WDReqParams.WDChannelTypes.wepay.equals(channelType)
					&& !WDReqParams.WDChannelTypes.uppaydirect_appand.equals(channelType)) {
				if (callback != null) {
					callback.done(new WDPayResult("FAIL", "UNKNOWN_WAY", "暂不支持的支付渠道！"));
				}
			} else {
				instance.reqPaymentAsync(context,channelType, submerno, billTitle, billTitleDesc, billTotalFee, billNum, billNumDesc, null, billExtras, callback);
			}
			return;
		}
		String errMsg =  "parameters: 请设置支付平台"+"appId和"+"appSecret";
		callback.done(new WDPayResult("FAIL", "FAIL_INVALID_PARAMS", errMsg));
	}

	/**
	 * 支付入口
	 *
	 * @param channelType 选择现有的一种支付渠道.
	 * @param submerno    子商户号.
	 * @param billTitle    标题.32个字节内, 汉字以2个字节计.
	 * @param billTitleDesc    商品描述.不为空.
	 * @param billTotalFee    订单金额, 以分为单位, 比如100表示1元.
	 * @param billNum    订单号，长度8~32位字母和数字组合成的字符串.
	 * @param billNumDesc    订单号描述.
	 * @param billTimeout    订单超时时间.
	 * @param billExtras    扩展字段.
	 * @param payHandler    接收支付结果的Handler.
	 */
	private void reqPaymentAsync(final Context mContext,final WDReqParams.WDChannelTypes channelType,
								 final String submerno,
								 final String billTitle, final String billTitleDesc,
								 final Long billTotalFee,
								 final String billNum,final String billNumDesc,
								 final Integer billTimeout,
								 final Map<String,String> billExtras, final Handler payHandler) {
		// A null handler is only logged, since there is no route to report to.
		if (payHandler == null) {
			LogUtil.e(TAG,"请初始化mHandler");
			return;
		}

		// While a payment runs, the new request is logged and dropped; nothing is sent to its
		// handler.
		if (PayContext.getInstance().isPaying()) {
			LogUtil.e(TAG,"正在处理支付中，此次支付请求抛弃！！！！！！");
			return;
		}

		// The flag is set before the work is queued, so a call made in the meantime is dropped
		// even if the worker has not started yet.
		setPayingState(mContext,true);
		// The Handler route is active for this request, so any callback left from an earlier call
		// is dropped. A request dropped above as busy leaves both routes to the running one.
		payCallback = null;
		WDPay.payHandler = payHandler;
		// Everything below runs on PayContext.EXECUTOR and sends through the static
		// WDPay.payHandler set just above.
		PayContext.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				PayParams payParams = null;//支付参数
				try {
					// Building PayParams can throw PayException for the channel; that is reported
					// as FAIL_EXCEPTION and the flag is cleared.
					payParams = new PayParams(channelType);
				} catch (PayException e) {
					Message msg = WDPay.payHandler.obtainMessage();
					msg.what = 0;
					msg.obj = "FAIL_EXCEPTION /" + e.getMessage();
					WDPay.payHandler.sendMessage(msg);
					setPayingState(mContext,false);
					return;
				}

				String wrongParameter = prepareParametersForPay(submerno,
						billTitle, billTitleDesc, billTotalFee, billNum, billNumDesc, billExtras, payParams);
				if (wrongParameter != null) {
					// wrong with the user custom parameters
					Message msg = WDPay.payHandler.obtainMessage();
					msg.what = 0;
					msg.obj = "FAIL_INVALID_PARAMS /" + wrongParameter;
					WDPay.payHandler.sendMessage(msg);
					setPayingState(mContext,false);
					return;
				}
				// The timeout is set after validation because prepareParametersForPay does not
				// check it; both entry points pass null.
				payParams.billTimeout = billTimeout;
				// The URL depends on the channel. The body is payParams as a query string, which
				// is logged together with the URL before posting.
				String payURL =ApiClient.getPayUrl(channelType);
				LogUtil.i(TAG,"请求数据：payURL="+payURL+"::"+payParams.toQueryString());
				HttpResponse payResponse = ApiClient.post(payURL,
						payParams.toQueryString());
				// A null response from ApiClient.post is treated as a network failure.
				if (null == payResponse) {
					Message msg = WDPay.payHandler.obtainMessage();
					msg.what = 0;
					msg.obj = "FAIL_NETWORK_ISSUE /Network Error";
					WDPay.payHandler.sendMessage(msg);
					setPayingState(mContext,false);
					return;
				}
				String resultFromChargeServer = null;
				// Only status 200 is parsed. Any other status takes the else branch and then
				// reaches the flag reset at the end.
				if (payResponse.getStatusLine().getStatusCode() == 200) {
					try {
						resultFromChargeServer = EntityUtils.toString(
								payResponse.getEntity(), "UTF-8");
						LogUtil.v("ret=" + resultFromChargeServer);
						Gson gson = new Gson();
						Type mapType = new TypeToken<Map<String, Object>>() {
						}.getType();
						// The reply is first read as a generic map to get retcode and retmsg. A
						// null map or a non-string retcode throws a RuntimeException, which the
						// last catch reports.
						Map<String, Object> ret = gson.fromJson(resultFromChargeServer, mapType);
						String errorCode = (String) ret.get("retcode");

						/**
						 * 统一返回错误码
						 */
						String errSuccessCode = "succ";
						PayResponse responseBean = null;

						// For the five listed channels, the success code becomes "000000" and
						// retcode is read again from the typed PayResponse. Other channels compare
						// the map's retcode with "succ". For example, a wepay reply whose
						// PayResponse retcode is "000000" passes and goes to reqWXPaymentViaAPP.
						if (WDReqParams.WDChannelTypes.alipay.name().equals(channelType.name())
								|| WDReqParams.WDChannelTypes.wepay.name().equals(channelType.name())
								|| WDReqParams.WDChannelTypes.alipay_appand.name().equals(channelType.name())
								|| WDReqParams.WDChannelTypes.wepay_appand.name().equals(channelType.name())
								|| WDReqParams.WDChannelTypes.uppaydirect_appand.name().equals(channelType.name())
								) {
							errSuccessCode = "000000";
							responseBean = gson.fromJson(resultFromChargeServer,
									PayResponse.class);
							if (responseBean != null) {
								errorCode = responseBean.getRetcode();
							}
						}

						if (errSuccessCode.equals(errorCode)) {
							// Each channel handler clears the paying flag itself, so these cases
							// return without the reset at the end. alipay_appand and wepay_appand
							// would reach default, but the entry points don't let them through.
							switch (channelType) {
								case wepay:
									reqWXPaymentViaAPP(mContext,responseBean);
									return;
								case alipay:
									reqAliPaymentViaAPP(mContext,responseBean);
									return;
								case uppaydirect_appand:
									reqUnionPaymentViaAPP(mContext,responseBean);
									return;
								default://其它支付渠道统统给它爆炸
									Message msg = WDPay.payHandler.obtainMessage();
									msg.what = 0;
									msg.obj = "FAIL_INVALID_PARAMS /channelType参数不合法";
									WDPay.payHandler.sendMessage(msg);
									setPayingState(mContext,false);
									return;
							}
						} else {
							Message msg = WDPay.payHandler.obtainMessage();
							msg.what = 0;
							// A missing retmsg is appended as the text "null".
							msg.obj = "FAIL_ERR_FROM_SERVER /" + ret.get("retmsg");
							WDPay.payHandler.sendMessage(msg);
							setPayingState(mContext,false);
							return;
						}
					} catch (IOException e) {
						// Reached when the body cannot be read.
						Message msg = WDPay.payHandler.obtainMessage();
						msg.what = 0;
						msg.obj = "FAIL_NETWORK_ISSUE /Invalid Response";
						WDPay.payHandler.sendMessage(msg);
						setPayingState(mContext,false);
						return;
					} catch (RuntimeException e) {
						// An unreadable reply or a failing channel must not leave the paying flag on.
						setPayingState(mContext,false);
						Message msg = WDPay.payHandler.obtainMessage();
						msg.what = 0;
						msg.obj = "FAIL_EXCEPTION /" + e;
						WDPay.payHandler.sendMessage(msg);
						return;
					}
				} else {
					// Non-200 status; the flag is cleared by the line after this block.
					Message msg = WDPay.payHandler.obtainMessage();
					msg.what = 0;
					msg.obj = "FAIL_NETWORK_ISSUE /Network Error";
					WDPay.payHandler.sendMessage(msg);
				}
				setPayingState(mContext,false);
			}
		});
	}

	/**
	 * Same flow as the Handler form, but failures go to callback directly on the executor thread.
	 * This request clears payHandler and makes callback the static payCallback that the channel
	 * handlers use.
	 */
	private void reqPaymentAsync(final Context mContext, final WDReqParams.WDChannelTypes channelType,
								 final String submerno,
								 final String billTitle, final String billTitleDesc,
								 final Long billTotalFee,
								 final String billNum, final String billNumDesc,
								 final Integer billTimeout,
								 final Map<String,String> billExtras, final WDCallBack callback) {
		if (callback == null) {
			LogUtil.e(TAG,"请初始化callback");
			return;
		}

		// A dropped request gets no callback at all.
		if (PayContext.getInstance().isPaying()) {
			LogUtil.e(TAG,"已经在处理支付，此次支付请求抛弃！！！！！！");
			return;
		}

		setPayingState(mContext,true);
		payHandler = null;
		payCallback = callback;
		// Worker failures below use the callback parameter. The channel handlers reached from the
		// switch read the static payCallback set just above.
		PayContext.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {

				PayParams payParams = null;//支付参数
				try {
					payParams = new PayParams(channelType);
				} catch (PayException e) {
					callback.done(new WDPayResult("FAIL", "FAIL_EXCEPTION", e.getMessage()));
					setPayingState(mContext,false);
					return;
				}

				String wrongParameter = prepareParametersForPay(submerno,
						billTitle, billTitleDesc, billTotalFee,  billNum,  billNumDesc, billExtras, payParams);
				if (wrongParameter != null) {
					// wrong with the user custom parameters
					callback.done(new WDPayResult("FAIL", "FAIL_INVALID_PARAMS", wrongParameter));
					setPayingState(mContext,false);
					return;
				}
				payParams.billTimeout = billTimeout;
				String payURL =ApiClient.getPayUrl(channelType);
				LogUtil.i(TAG,"请求数据：payURL="+payURL+"::"+payParams.toQueryString());
				HttpResponse payResponse = ApiClient.post(payURL,
						payParams.toQueryString());
				if (null == payResponse) {
					LogUtil.v("null == response");
					callback.done(new WDPayResult("FAIL", "FAIL_NETWORK_ISSUE", "Network Error"));
					setPayingState(mContext,false);
					return;
				}
				String resultFromChargeServer = null;
				if (payResponse.getStatusLine().getStatusCode() == 200) {
					try {
						resultFromChargeServer = EntityUtils.toString(
								payResponse.getEntity(), "UTF-8");

						LogUtil.i(TAG,"返回数据："+resultFromChargeServer);
						Gson gson = new Gson();
						Type mapType = new TypeToken<Map<String, Object>>() {
						}.getType();
						Map<String, Object> ret = gson.fromJson(resultFromChargeServer, mapType);
						String errorCode = (String) ret.get("retcode");

						/**
						 * 统一返回错误码
						 */
						String errSuccessCode = "succ";
						PayResponse responseBean = null;

						if (WDReqParams.WDChannelTypes.alipay.name().equals(channelType.name())
								|| WDReqParams.WDChannelTypes.wepay.name().equals(channelType.name())
								|| WDReqParams.WDChannelTypes.alipay_appand.name().equals(channelType.name())
								|| WDReqParams.WDChannelTypes.wepay_appand.name().equals(channelType.name())
								|| WDReqParams.WDChannelTypes.uppaydirect_appand.name().equals(channelType.name())
								) {
							errSuccessCode = "000000";
							responseBean = gson.fromJson(resultFromChargeServer,
									PayResponse.class);
							if (responseBean != null) {
								errorCode = responseBean.getRetcode();
							}
						}

						if (errSuccessCode.equals(errorCode)) {
							switch (channelType) {
								case wepay:
									reqWXPaymentViaAPP(mContext,responseBean);
									return;
								case alipay:
									reqAliPaymentViaAPP(mContext,responseBean);
									return;
								case uppaydirect_appand:
									reqUnionPaymentViaAPP(mContext,responseBean);
									return;
								default://其它支付渠道统统给它爆炸
									callback.done(new WDPayResult("FAIL", "FAIL_INVALID_PARAMS",
											"channelType参数不合法"));
									setPayingState(mContext,false);
									return;
							}
						} else {
							// String.valueOf turns a missing retmsg into "null" instead of
							// failing.
							callback.done(new WDPayResult("FAIL", "FAIL_ERR_FROM_SERVER", String.valueOf(ret.get("retmsg"))));
							setPayingState(mContext,false);
							return;
						}
					} catch (IOException e) {
						callback.done(new WDPayResult("FAIL", "FAIL_NETWORK_ISSUE", "Invalid Response"));
						setPayingState(mContext,false);
						return;
					} catch (RuntimeException e) {
						// An unreadable reply or a failing channel must not leave the paying flag on.
						setPayingState(mContext,false);
						callback.done(new WDPayResult("FAIL", "FAIL_EXCEPTION", String.valueOf(e)));
						return;
					}
				} else {
					// The status is logged before the failure is reported, and the flag is reset
					// after this block.
					LogUtil.e("payStatusCode = " + payResponse.getStatusLine().getStatusCode());
					callback.done(new WDPayResult("FAIL", "FAIL_NETWORK_ISSUE", "Network Error"));
				}
				setPayingState(mContext,false);
			}
		});
	}

	/**
	 * 银联app方式发起银联支付
	 * 
	 * @param responseBean 支付服务器返回的对象
	 */
	private void reqUnionPaymentViaAPP(Context context, PayResponse responseBean) {
		// A null reply only clears the flag; no route is told.
		if (responseBean == null)
		{
			LogUtil.e("reqUnionPaymentViaAPP-responseBean = null");
			setPayingState(context, false);
			return;
		}
		PayResponse.PayData data = responseBean.getData();
		// Without data, each route that is set is told of a server error.
		if (data == null) {
			String errorCode = "FAIL_INVALID_PARAMS";
			String errorMsg = " /channelType参数不合法";

			if (payCallback != null) {
				payCallback.done(new WDPayResult("FAIL_ERR_FROM_SERVER", errorCode, errorMsg));
			}
			if (payHandler != null) {
				Message msg = payHandler.obtainMessage();
				msg.what = 0;
				msg.obj = errorCode + " /" + errorMsg;
				payHandler.sendMessage(msg);
			}
			setPayingState(context, false);
		} else {
			// tn and payMode from the reply go as extras to WDUnionPaymentActivity. The flag is
			// cleared as soon as the activity starts, so the payment's final result is not
			// reported from here.
			String tn = data.getTn();
			String payMode = data.getPayMode();
			Intent intent = new Intent();
			intent.setClass((Activity) context, WDUnionPaymentActivity.class);
			intent.putExtra("tn", tn);
			intent.putExtra("payMode", payMode);
			context.startActivity(intent);
			setPayingState(context, false);
		}

	}

	/**
	 * 微信app方式发起微信支付
	 * 
	 * @param responseBean 支付服务器返回的对象
	 */
	private void reqWXPaymentViaAPP(Context context, PayResponse responseBean) {
		if (responseBean == null)
		{
			LogUtil.e("reqWXPaymentViaAPP-responseBean = null");
			setPayingState(context, false);
			return;
		}
		// Each PayReq field is copied from the reply's WeChat data. A missing data or wxData
		// object throws NullPointerException, which the worker's RuntimeException catch reports.
		PayReq req = new PayReq();
		req.appId = responseBean.getData().getWxData().getAppid();
		req.partnerId = responseBean.getData().getWxData().getPartnerid();
		req.prepayId = responseBean.getData().getWxData().getPrepayid();
		req.packageValue = responseBean.getData().getWxData().getPackageValue();
		req.nonceStr = responseBean.getData().getWxData().getNoncestr();
		req.timeStamp = responseBean.getData().getWxData().getTimestamp();
		req.sign = responseBean.getData().getWxData().getSign();
		// Sets up WeChat with the app id from the server reply, replacing wxAPI. Its error text is
		// not used; the checks below decide the outcome.
		initWechatPay(context,req.appId);
		// If WeChat is missing or too old, each route that is set is told WEIXIN_VERSION_ERROR; a
		// route that is not set is only logged.
		if (!isWXAppInstalledAndSupported() || !isWXPaySupported()) {

			if (payCallback != null) {
				payCallback.done(new WDPayResult("FAIL","WEIXIN_VERSION_ERROR", "微信版本不支持支付操作"));
			} else {
				LogUtil.e(TAG,"请初始化callback");
			}
			if (payHandler == null) {
				LogUtil.e(TAG,"请初始化payHandler");
			} else {
				Message msg = payHandler.obtainMessage();
				msg.what = 0;
				msg.obj = "WEIXIN_VERSION_ERROR /微信版本不支持支付操作";
				payHandler.sendMessage(msg);
			}

		} else if (wxAPI != null) {
			// Hands the order to the WeChat app; the outcome of that payment is not reported by
			// this method.
			wxAPI.sendReq(req);
		} else {
			String errMsg = "Error: 微信API为空";
			if (payCallback != null) {
				payCallback.done(new WDPayResult("FAIL", "FAIL_EXCEPTION", errMsg));
			}
			if (payHandler != null) {
				Message msg = payHandler.obtainMessage();
				msg.what = 0;
				msg.obj = "FAIL_EXCEPTION /" + errMsg;
				payHandler.sendMessage(msg);
			}
		}
		// The flag is cleared in every branch, including right after sendReq.
		setPayingState(context, false);
	}

	/**
	 * All paying-flag changes pass through here to PayContext, together with the context.
	 */
	private void setPayingState(Context context,boolean isPaying) {
		PayContext.getInstance().setPayingState(context,isPaying);
	}

	/**
	 * Verification does not touch the paying flag or the static routes; it hands the data and
	 * callback to PaymentManager. Without a callback it prints to standard output and returns.
	 */
	public static void wDVertify(Context mContext,
			final WDVertifyData vertifyData, final WDCallBack callback) {
		if (callback == null) {
			System.out.println("WDCallBack = null");
			return;
		}
		PaymentManager.getInstance().verify(mContext,vertifyData, callback);
	}

	public enum PAYPAL_PAY_TYPE {
		SANDBOX, LIVE;
	}
}
