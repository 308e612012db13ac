/*
 * Completes an identity check that comes back into the app through a URI. The URI's query string
 * is posted back to the server off the main thread. The JSON reply and the biz_content parameter
 * then decide the outcome, and the handler turns that outcome into a WDPayResult for the callback
 * held by PaymentManager. Work goes from readVerifyReturn to a plain thread, then to
 * PayContext.EXECUTOR, and finally back to the main thread as a Message. biz_content is the only
 * state the threads share, and the worker reads it when the reply arrives, not when the request is
 * sent.
 */
package cn.wd.checkout.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.wd.checkout.processor.ApiClient;
import cn.wd.checkout.processor.PayContext;
import cn.wd.checkout.processor.PaymentManager;

import android.text.TextUtils;

import com.belvalin.android.module.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class WDVertifyActivity extends Activity {
	protected static final String TAG = "WDVertifyActivity";
	private String biz_content;

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there. A what
	 * of 0 means fail, 1 means success and 10001 means an unknown result, with the text for the
	 * result carried in obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			WDCallBack callBack = PaymentManager.getInstance().getCallBack();
			if (null != callBack) {
				WDPayResult result;
				switch (msg.what) {
				case 0:
					result = new WDPayResult("FAIL", "FAIL",
							(String) msg.obj);
					callBack.done(result);
					break;
				case 1:
					result = new WDPayResult("SUCCESS", "SUCCESS",
							(String) msg.obj);
					callBack.done(result);
					break;
				case 10001:// 未知结果
					result = new WDPayResult("FAIL", "RESULT_UNKNOWN",
							(String) msg.obj);
					callBack.done(result);
					break;
				// Any other what is ignored, and the activity stays open.
				default:
					return;
				}
			} else {
				Toast.makeText(getApplicationContext(), "请查询认证结果！",
						Toast.LENGTH_SHORT).show();
			}
			// Reached after every known code, whether or not a callback exists, so each delivered
			// result closes this screen.
			finish();
		};

	};

	private void readVerifyReturn(Intent intent) {
		Uri uri = intent.getData();
		if (null != uri) {
			final String query = uri.getQuery();
			uri.getQueryParameter("sign");
			this.biz_content = uri.getQueryParameter("biz_content");
			// An intent without a query is dropped with no message, so no callback fires and the
			// activity stays open.
			if (!TextUtils.isEmpty(query)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						confirmWithServer(query);
					}
				}).start();
			}
		}
	};

	private void confirmWithServer(final String query) {
		PayContext.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				String requestUrl = ApiClient.getRequestUrl();
				LogUtil.i(TAG, "请求地址：URL=" + requestUrl);
				LogUtil.d(TAG, "请求数据：verifyUpdataURL=" + requestUrl + "::" + query);
				HttpResponse response = ApiClient
						.postVerify(requestUrl, query);
				if (null != response) {
					LogUtil.i(
							TAG,
							"请求结果：StatusCode="
									+ response.getStatusLine().getStatusCode());
					if (null != response
							&& response.getStatusLine().getStatusCode() == 200) {
						try {
							String result = EntityUtils.toString(
									response.getEntity(), "UTF-8");
							LogUtil.d(TAG, "返回数据：" + result);
							Gson gson = new Gson();
							Type type = new TypeToken<Map<String, Object>>() {

							}.getType();
							// Values are read as String, so a number or boolean under code, passed
							// or failed_reason throws a ClassCastException, which the catch below
							// turns into an unknown result.
							Map<String, String> map = (Map<String, String>) (gson
									.fromJson(result, type));
							String code = map.get("code");
							// Example: status 200 with body {"code":"10000"} and biz_content
							// {"passed":"true"} sends what 1, and the callback gets SUCCESS. Any
							// other code sends 10001 with the server's msg.
							if ("10000".equals(code)) {
								if (TextUtils.isEmpty(biz_content)) {
									WDVertifyActivity.this.handler
											.sendMessage(WDVertifyActivity.this.handler
													.obtainMessage(0, "认证不成功！"));
								} else {// json
									LogUtil.d(TAG, "认证结果：" + biz_content);
									Map<String, String> resultmap = (Map<String, String>) (gson
											.fromJson(biz_content, type));
									String passed = resultmap
											.get("passed");
									String reason = resultmap
											.get("failed_reason");
									if ("true".equals(passed)) {
										WDVertifyActivity.this.handler
												.sendMessage(WDVertifyActivity.this.handler
														.obtainMessage(1,
																reason));
									} else {
										WDVertifyActivity.this.handler
												.sendMessage(WDVertifyActivity.this.handler
														.obtainMessage(0,
																reason));
									}
								}
							} else {
								WDVertifyActivity.this.handler
										.sendMessage(WDVertifyActivity.this.handler
												.obtainMessage(10001,
														(String) (map
																.get("msg"))));
							}

							// Skips the unknown-result message below, which is meant only for a
							// non-200 status or a thrown parse error.
							return;
						} catch (IOException | RuntimeException e) {
							// An unreadable reply or biz_content leaves the result unknown, reported below.
							
							LogUtil.e(TAG, e.toString());
						}
					}
					WDVertifyActivity.this.handler
							.sendMessage(WDVertifyActivity.this.handler
									.obtainMessage(10001, "状态不明确，请发起结果查询！"));
				} else {
					LogUtil.i(TAG, "请求结果：response为空");
					WDVertifyActivity.this.handler.sendMessage(WDVertifyActivity.this.handler.obtainMessage(10001, "Network Error"));
				}
			}
		});
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = new View(getApplicationContext());
		view.setBackgroundColor(android.R.color.holo_blue_bright);
		setContentView(view);
		LogUtil.d(TAG, "onCreate(Bundle savedInstanceState)");
		Intent intent = getIntent();
		readVerifyReturn(intent);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PaymentManager.getInstance();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.d(TAG, "onNewIntent(Intent intent)");
		// A redirect delivered to this running instance follows the same path and overwrites
		// biz_content.
		readVerifyReturn(intent);
	}

}
