/*
 * Process-wide singleton holding the merchant credentials that PayParams reads, plus a paying
 * flag. It also holds the shared thread pool that PaymentManager runs its network calls on.
 */
package cn.wd.checkout.processor;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 商户信息和支付状态.
 */
public class PayContext {
	/**
	 * 支付和认证请求的线程池.
	 */
	public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private static final PayContext instance = new PayContext();

	public String appId;
	public String appSecret;
	public String wxAppId;
	/**
	 * volatile makes a value set on one thread visible at once to the others.
	 */
	private volatile boolean paying;

	public static PayContext getInstance() {
		return instance;
	}

	public boolean isPaying() {
		return paying;
	}

	public void setPayingState(Context context, boolean isPaying) {
		paying = isPaying;
	}
}
