/*
 * Holds process-wide checkout settings. The log switch goes straight to LogUtil. The network line
 * is stored here and read by ApiClient each time it builds a server address.
 */
package cn.wd.checkout.api;

import com.belvalin.android.module.utils.LogUtil;

/**
 * 收银台设置: 日志开关和网络线路.
 */
public class CheckOut {
	private static String networkWay = "";

	/**
	 * 是否打印日志.
	 */
	public static void setIsPrint(boolean isPrint) {
		LogUtil.setIsNeedPrintLog(isPrint);
	}

	/**
	 * 选择支付服务器线路, "" 为默认线路; 每条线路的地址是设置项 wd.checkout.server[.线路].
	 */
	public static void setNetworkWay(String way) {
		// null is stored as "", so readers can call length() on it without a null check.
		networkWay = way == null ? "" : way;
	}

	public static String getNetworkWay() {
		return networkWay;
	}
}
