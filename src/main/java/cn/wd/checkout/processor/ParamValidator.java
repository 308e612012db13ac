/*
 * Static checks on payment parameters. Each check returns false for null instead of throwing.
 */
package cn.wd.checkout.processor;

import java.nio.charset.Charset;
import java.util.regex.Pattern;

/**
 * 支付参数校验.
 */
public class ParamValidator {
	/**
	 * matches() must cover the whole string, and only ASCII letters and digits are allowed.
	 */
	private static final Pattern ORDER_NO = Pattern.compile("[0-9A-Za-z]{8,32}");

	/**
	 * 标题不为空, 32个字节内, 汉字以2个字节计.
	 */
	public static boolean isValidTitle(String title) {
		// isValidString runs first, so null never reaches getBytes. In GBK each Chinese character
		// takes 2 bytes and ASCII takes 1, so 16 Chinese characters or 32 ASCII letters just pass.
		return isValidString(title) && title.getBytes(Charset.forName("GBK")).length <= 32;
	}

	/**
	 * 订单号为长度8~32位字母和数字组合成的字符串.
	 */
	public static boolean isValidOrderNo(String orderNo) {
		return orderNo != null && ORDER_NO.matcher(orderNo).matches();
	}

	public static boolean isValidString(String str) {
		// A string of only whitespace is rejected as well.
		return str != null && str.trim().length() > 0;
	}
}
