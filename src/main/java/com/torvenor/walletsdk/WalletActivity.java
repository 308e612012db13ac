/*
 * Receives a wallet request through its launching Intent, as an int "type" and a "data" map,
 * checks it and either ends with a result map or hands it to WalletSdk. onCreate first rejects
 * blank String parameters through WalletUtil. It then finishes early when openID or personUnionID
 * is itself a known result code, and otherwise calls dispatchRequest. dispatchRequest runs
 * per-type field checks and opens a wallet layout with one of the TYPE_* values. Every early exit
 * goes through finishWithResult, which returns a WalletCodes result map under "data".
 */
package com.torvenor.walletsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class WalletActivity extends Activity {
	/**
	 * Used both as the request code given to showWalletLayout in the bind-card branch and as the
	 * only code onActivityResult acts on.
	 */
	public static final int REQUEST_CODE_AUTH = 1;

	/**
	 * dispatchRequest passes these as the last showWalletLayout argument, one per request type;
	 * the add-card branch passes TYPE_QUERY.
	 */
	public static final int TYPE_PAY = 2;
	public static final int TYPE_TRANSFER = 3;
	public static final int TYPE_WITHDRAW = 4;
	public static final int TYPE_RECHARGE = 5;
	public static final int TYPE_QUERY = 6;

	private int requestType;
	private HashMap requestData;
	private HashMap tradeData;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestType = getIntent().getIntExtra("type", 0);
		// The "data" extra must be present; every later step reads from it without a null check. The
		// SDK hands it over as a ConcurrentHashMap, so it is copied into a HashMap.
		requestData = new HashMap((Map) getIntent().getSerializableExtra("data"));
		// May be null; only the order-pay, deposit and withdraw branches read it.
		tradeData = (HashMap) requestData.get("tradeData");

		// finishIfParamEmpty returns true after it has already finished this activity with an
		// empty-parameter result, so nothing more runs in that case.
		if (!WalletUtil.finishIfParamEmpty(requestData, requestType, this)) {
			// buildResultMap returns null for any string that is not one of WalletCodes' codes,
			// null included, so this finishes only when openID itself carries a code. For example,
			// openID "sdk010003" ends with that code's message, while an ordinary openID falls
			// through to the personUnionID check.
			HashMap returnMap = WalletCodes.buildResultMap((String) requestData.get("openID"));
			if (returnMap == null) {
				returnMap = WalletCodes
						.buildResultMap((String) requestData.get("personUnionID"));
			}
			if (returnMap != null) {
				finishWithResult(returnMap);
			} else {
				dispatchRequest();
			}
		}

	}

	@SuppressWarnings("unchecked")
	private void dispatchRequest() {
		Double expectedFee;

		// Each branch either finishes with an error code or hands requestData to the SDK. A null
		// field skips its own check, but extraMessage or tradeData must exist for the branch that
		// reads it.
		if (requestType == WalletSdk.REQUEST_BIND_CARD) {
			// Checks run in this order and the first failure wins: a 22-character name with a
			// 5-digit card yields the name error. Name, ID and phone have only upper limits, and a
			// card passes at 6 to 19 characters.
			HashMap extraMsg = (HashMap) requestData.get("extraMessage");
			String realName = (String) extraMsg.get("realName");
			String bankCard = (String) extraMsg.get("cardNo");
			String idCard = (String) extraMsg.get("identity");
			String phone = (String) extraMsg.get("mobile");

			if (realName != null && realName.length() > 21) {
				String code = WalletCodes.codeNameFormatError;
				finishWithResult(WalletCodes.buildResultMap(code));
				return;
			}

			if (bankCard != null && (bankCard.length() > 19 || bankCard.length() < 6)) {
				String code = WalletCodes.codeBankCardFormatError;
				finishWithResult(WalletCodes.buildResultMap(code));
				return;
			}

			if (idCard != null && idCard.length() > 18) {
				String code = WalletCodes.codeIdFormatError;
				finishWithResult(WalletCodes.buildResultMap(code));
				return;
			}

			if (phone != null && phone.length() > 11) {

				String code = WalletCodes.codePhoneFormatError;
				finishWithResult(WalletCodes.buildResultMap(code));
				return;
			}

			// Any non-empty personUnionID counts as an opened wallet, so opening proceeds only
			// when it is null or "".
			Object oldUnionID = requestData.get("personUnionID");
			if (oldUnionID != null && !"".equals(oldUnionID)) {
				finishWithResult(WalletCodes.buildResultMap(WalletCodes.codeWalletAlreadyOpened));
				return;
			}

			if (WalletCodes.codeVerifyFailed.equals(requestData.get("personUnionID"))) {
				WalletSdk.showWalletLayout(this, requestData, REQUEST_CODE_AUTH);
				return;
			}

			WalletSdk.openWalletLayout(this, requestData);

		} else if (requestType == WalletSdk.REQUEST_ADD_CARD) {
			// Unlike binding, the phone here must be exactly 11 characters, and an existing
			// personUnionID is required rather than refused.
			HashMap extraMsg = (HashMap) requestData.get("extraMessage");
			String bankCard = (String) extraMsg.get("cardNo");
			String phone = (String) extraMsg.get("mobile");

			if (bankCard != null && (bankCard.length() > 19 || bankCard.length() < 6)) {
				String code = WalletCodes.codeBankCardFormatError;
				finishWithResult(WalletCodes.buildResultMap(code));
				return;
			}

			if (phone != null && phone.length() != 11) {
				String code = WalletCodes.codePhoneFormatError;
				finishWithResult(WalletCodes.buildResultMap(code));
				return;
			}

			if (requestData.get("personUnionID") == null
					|| "".equals(requestData.get("personUnionID"))) {
				String code = WalletCodes.codeWalletNotOpened;
				finishWithResult(WalletCodes.buildResultMap(code));
				return;
			}

			WalletSdk.showWalletLayout(this, requestData, TYPE_QUERY);

		} else if (requestType == WalletSdk.REQUEST_ORDER_PAY) {
			String discountMoney = (String) tradeData.get("discountAmt");
			String totalMoney = (String) tradeData.get("payAmt");
			String payFee = (String) tradeData.get("payFee");

			// Validating all three strings first keeps the Double.valueOf calls below from
			// throwing NumberFormatException on non-numeric input.
			if (!WalletUtil.isAmountValid(payFee) || !WalletUtil.isAmountValid(discountMoney)
					|| !WalletUtil.isAmountValid(totalMoney)) {
				finishWithResult(WalletCodes.buildResultMap(WalletCodes.codeAmountFormatError));
				return;
			}

			// Subtracting as BigDecimal avoids binary rounding: payAmt "0.3" minus discountAmt
			// "0.1" gives 0.2, where plain double subtraction gives 0.19999999999999998 and would
			// not equal payFee "0.2".
			expectedFee = Double.valueOf(
					BigDecimal.valueOf(Double.valueOf(totalMoney)).subtract(
							BigDecimal.valueOf(Double.valueOf(discountMoney))).toString());
			// A payFee of 0 skips the comparison. With payAmt "100" and discountAmt "20.5" the
			// expected fee is 79.5, so payFee "79.50" passes and "80" fails. A discount above the
			// total gives a negative expected fee, which no positive payFee can match.
			if (expectedFee.compareTo(Double.valueOf(payFee)) != 0 && Double.valueOf(payFee) > 0) {
				finishWithResult(WalletCodes.buildResultMap(WalletCodes.codePayAmountMismatch));
				return;
			}

			WalletSdk.showWalletLayout(this, requestData, TYPE_PAY);

		} else if (requestType == WalletSdk.REQUEST_DEPOSITS) {
			String money = (String) tradeData.get("tranAmt");

			if (!WalletUtil.isAmountValid(money)) {
				finishWithResult(WalletCodes.buildResultMap(WalletCodes.codeAmountFormatError));
				return;
			}
			// isAmountValid accepts "0" and "0.00", so a zero amount has to be caught separately
			// here.
			if (Double.valueOf(money) == 0) {
				finishWithResult(WalletCodes.buildResultMap(WalletCodes.codeRechargeAmountEmpty));
				return;
			}
			WalletSdk.showWalletLayout(this, requestData, TYPE_RECHARGE);

		} else if (requestType == WalletSdk.REQUEST_WITHDRAW) {
			String money = (String) tradeData.get("tranAmt");

			if (!WalletUtil.isAmountValid(money)) {
				finishWithResult(WalletCodes.buildResultMap(WalletCodes.codeAmountFormatError));
				return;
			}

			if (Double.valueOf(money) == 0) {
				finishWithResult(WalletCodes.buildResultMap(WalletCodes.codeWithdrawAmountEmpty));
				return;
			}

			WalletSdk.showWalletLayout(this, requestData, TYPE_WITHDRAW);

		} else if (requestType == WalletSdk.REQUEST_ACCOUNT_PLAIN) {
			WalletSdk.showWalletLayout(this, requestData, TYPE_TRANSFER);

		}
	}

	@SuppressWarnings("unchecked")
	public void finishWithResult(HashMap data) {
		Intent intent = new Intent();
		intent.putExtra("data", data);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only REQUEST_CODE_AUTH results are forwarded, under that type. It must stay distinct from
		// the TYPE_* values, which go into the same showWalletLayout argument.
		if (requestCode == REQUEST_CODE_AUTH) {
			WalletSdk.forwardDataToLayout(requestCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key. For type 10001 the back key is swallowed without
		// reaching the SDK.
		if (keyCode == KeyEvent.KEYCODE_BACK && requestType != WalletSdk.REQUEST_BIND_CARD) {
			WalletSdk.onWalletBackPressed(this);
		}
		return true;
	}

}
