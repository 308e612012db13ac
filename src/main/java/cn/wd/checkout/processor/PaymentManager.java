/*
 * Starts real-name verification. verify stores the callback on the singleton, where getCallBack
 * later hands it out, then validates the data and builds a signed form body. On the shared pool it
 * posts that body to the verify-start address. A successful reply's certifyUrl is opened through
 * ACTION_VIEW on the main thread. Any failure goes to the callback as a FAIL result. Only one
 * callback is held, so a second verify replaces the first one's callback.
 */
package cn.wd.checkout.processor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.belvalin.android.module.utils.LogUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import cn.wd.checkout.api.WDCallBack;
import cn.wd.checkout.api.WDPayResult;
import cn.wd.checkout.api.WDVertifyData;

/**
 * 实名认证: 向认证服务器登记认证, 打开认证页面; 认证结果经回跳地址由 WDVertifyActivity 确认后交给保存的回调.
 */
public class PaymentManager {
	private static final String TAG = "PaymentManager";
	private static final PaymentManager instance = new PaymentManager();

	private WDCallBack callBack;

	public static PaymentManager getInstance() {
		return instance;
	}

	public WDCallBack getCallBack() {
		return callBack;
	}

	public void verify(final Context context, final WDVertifyData vertifyData, final WDCallBack callBack) {
		// Stored before validation, so the callback is kept even when the call fails at once, and
		// each call overwrites the one before.
		this.callBack = callBack;
		// A non-null message from checkParameters is taken as the failure reason. A null
		// vertifyData gets its own message.
		String wrongParameter = vertifyData == null ? "认证参数不可为空" : vertifyData.checkParameters();
		if (wrongParameter != null) {
			// Invalid input is reported synchronously, on the caller's thread.
			callBack.done(new WDPayResult("FAIL", "FAIL_INVALID_PARAMS", wrongParameter));
			return;
		}
		// Null values are later skipped by toQueryString, so unset optional fields are left out of
		// the body.
		final Map<String, Object> params = new LinkedHashMap<>();
		long timestamp = System.currentTimeMillis();
		params.put("appid", vertifyData.getAppid());
		params.put("timestamp", timestamp);
		// Signed the same way as PayParams, MD5 over appid + timestamp + secret, with the same
		// timestamp put in the body.
		params.put("app_sign", PayParams.md5(vertifyData.getAppid() + timestamp + vertifyData.getStrAppsecret()));
		params.put("submerno", vertifyData.getSubmerno());
		params.put("channel", vertifyData.getVertifyChannel().name());
		params.put("transation_id", vertifyData.getTransationId());
		params.put("nonce", vertifyData.getNonce());
		params.put("return_url", vertifyData.getMerfontUrl());
		params.put("fail_return_url", vertifyData.getMerfailfontUrl());
		params.put("user_name", vertifyData.getUserName());
		params.put("user_id_type", vertifyData.getUserIdType());
		params.put("user_id", vertifyData.getUserId());
		params.put("user_phone", vertifyData.getUserPhoneno());
		params.put("user_card", vertifyData.getUserCardno());
		PayContext.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				String certifyUrl = null;
				// Stays "Network Error" when post returns null or the status is not 200.
				String errMsg = "Network Error";
				HttpResponse response = ApiClient.post(ApiClient.getVerifyUrl(), PayParams.toQueryString(params));
				if (response != null && response.getStatusLine().getStatusCode() == 200) {
					try {
						String body = EntityUtils.toString(response.getEntity(), "UTF-8");
						LogUtil.d(TAG, "返回数据：" + body);
						Map<?, ?> ret = new Gson().fromJson(body, Map.class);
						Map<?, ?> data = (Map<?, ?>) ret.get("data");
						// retcode must be the string "000000". Gson reads JSON numbers into a Map
						// as Double, so a numeric 0 would not match.
						if ("000000".equals(ret.get("retcode")) && data != null) {
							certifyUrl = (String) data.get("certifyUrl");
						}
						// Overwritten even on success. A missing retmsg becomes the text "null".
						errMsg = String.valueOf(ret.get("retmsg"));
					} catch (IOException | RuntimeException e) {
						errMsg = "Invalid Response";
					}
				}
				if (certifyUrl == null) {
					// On this path the callback runs on the pool thread, not the main thread.
					callBack.done(new WDPayResult("FAIL", "FAIL_ERR_FROM_SERVER", errMsg));
					return;
				}
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(certifyUrl));
				// NEW_TASK lets a context that is not an Activity start the view.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// startActivity is posted to the main looper rather than called from the pool
				// thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						context.startActivity(intent);
					}
				});
			}
		});
	}
}
