/*
 * Checked exception thrown by the PayParams constructor when the channel or the merchant
 * credentials are missing. Its message is text meant to be shown to the user.
 */
package cn.wd.checkout.processor;

/**
 * 支付参数异常.
 */
public class PayException extends Exception {
	public PayException(String message) {
		super(message);
	}
}
