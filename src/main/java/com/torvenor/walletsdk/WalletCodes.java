/*
 * Maps each SDK result code to a fixed Chinese message and builds the four-key result maps that
 * WalletActivity and WalletUtil return to callers. The one-argument buildResultMap looks the
 * message up through getMessageByCode and yields null for an unknown code. WalletActivity relies
 * on that null to tell a code from an ordinary openID or personUnionID. The two-argument form
 * accepts any code and message pair, such as an ErrorCode name.
 */
package com.torvenor.walletsdk;

import java.util.HashMap;

public class WalletCodes {

    /**
     * Codes group by their middle digits, as their notes show: 00 for SDK setup, 01 for identity
     * and wallet state, 02 for amounts, 09 for network. The fields are not final, and
     * getMessageByCode compares against whatever value they hold at call time.
     */
    public static String codeSdkNotInit = "sdk000001";            // SDK未被初始化
    public static String codeParamEmpty = "sdk000003";            // 参数为空
    public static String codeDeveloperNotVerified = "sdk000002";  // 未验证开发者
    public static String codeWalletAlreadyOpened = "sdk010001";   // 用户已开钱包
    public static String codeWalletNotOpened = "sdk010002";       // 用户未开钱包
    public static String codeLoginNotCalled = "sdk010003";        // 未调用一键登录
    public static String codeOpenIdMismatch = "sdk010004";          // openID不匹配
    public static String codePersonUnionIdMismatch = "sdk010005";   // personUnionID不匹配
    public static String codeIdFormatError = "sdk010006";          // 身份证号格式错误
    public static String codeNameFormatError = "sdk010007";       // 姓名格式错误
    public static String codePhoneFormatError = "sdk010008";       // 手机号格式错误
    public static String codeBankCardFormatError = "sdk010009";       // 银行卡号格式错误
    public static String codeOpenIdEmpty = "sdk010010";        //openID为空
    public static String codePersonUnionIdEmpty = "sdk010011";        //personUnionID为空
    public static String codeVerifyPassed = "sdk010012";        //用户验证已通过
    public static String codeVerifyFailed = "sdk010013";        //用户验证未通过
    public static String codeRechargeAmountEmpty = "sdk020001";   // 充值金额为空
    public static String codeWithdrawAmountEmpty = "sdk020002";   // 提现金额为空
    public static String codePayAmountEmpty = "sdk020003";   // 支付金额为空
    public static String codePayAmountMismatch = "sdk020004";   // 支付金额必须等于订单金额减优惠金额
    public static String codeAmountFormatError = "sdk020005";   // 金额格式错误
    public static String codeNetworkError = "sdk090001";          // 网络错误

    /**
     * These messages are reachable only through getMessageByCode, which pairs each one with
     * exactly one code field.
     */
    private static String sdkNotInitMsg = "未初始化SDK";
    private static String paramEmptyMsg = "参数为空";
    private static String developerNotVerifiedMsg = "未验证开发者";
    private static String walletOpenedMsg = "用户已开通钱包";
    private static String walletNotOpenedMsg = "用户未开通钱包";
    private static String loginNotCalledMsg = "未调用一键登录";
    private static String openIdMismatchMsg = "openID不匹配";
    private static String personUnionIdMismatchMsg = "personUnionID不匹配";
    private static String idFormatErrorMsg = "身份证号格式不正确";
    private static String nameFormatErrorMsg = "姓名格式不正确";
    private static String phoneFormatErrorMsg = "手机号格式不正确";
    private static String bankCardFormatErrorMsg = "银行卡号格式不正确";
    private static String openIdEmptyMsg = "openID为空";
    private static String personUnionIdEmptyMsg = "personUnionID为空";
    private static String verifyPassedMsg = "用户验证已通过";
    private static String verifyFailedMsg = "用户验证未通过";
    private static String rechargeAmountEmptyMsg = "充值金额为空";
    private static String withdrawAmountEmptyMsg = "提现金额为空";
    private static String payAmountEmptyMsg = "支付金额为空";
    private static String payAmountMismatchMsg = "支付金额必须等于订单金额减优惠金额";
    private static String amountFormatErrorMsg = "金额格式错误";
    private static String networkErrorMsg = "网络错误";


    public static HashMap buildResultMap(String code) {
        // code not found
        if (getMessageByCode(code) == null) {
            return null;
        }

        return buildResultMap(code, getMessageByCode(code));
    }

    /**
     * The same map for a code of the wallet flows (ErrorCode) with the caller's own message.
     */
    public static HashMap buildResultMap(String code, String msg) {
        // Both key pairs get the same values, so a reader of either the return* or the error*
        // names sees one result. Neither argument is checked, and HashMap stores null values as
        // given.
        HashMap returnMap = new HashMap();
        returnMap.put("returnCode", code);
        returnMap.put("returnMsg", msg);
        returnMap.put("errorCode", code);
        returnMap.put("errorMsg", msg);
        return returnMap;
    }

    /**
     * Codes of the wallet flows (WalletActions and its screen); toString() is the code.
     */
    public enum ErrorCode {
        /**
         * toString() gives the constant name, e.g. "PARAM_ERROR". None of these names appears in
         * getMessageByCode, so only buildResultMap(code, msg) turns them into a map.
         */
        PARAM_ERROR, SERVER_ERROR, USER_CANCEL
    }


    /**
     * equals is called on the code fields, not on the argument, so a null code falls to the last
     * branch instead of throwing. A new code needs a field, a message and a branch here; otherwise
     * buildResultMap(code) returns null for it and WalletActivity treats it as an ordinary ID.
     */
    private static String getMessageByCode(String code) {
        if (codeSdkNotInit.equals(code)) {
            return sdkNotInitMsg;
        } else if (codeParamEmpty.equals(code)) {
            return paramEmptyMsg;
        } else if (codeDeveloperNotVerified.equals(code)) {
            return developerNotVerifiedMsg;
        } else if (codeWalletAlreadyOpened.equals(code)) {
            return walletOpenedMsg;
        } else if (codeWalletNotOpened.equals(code)) {
            return walletNotOpenedMsg;
        } else if (codeLoginNotCalled.equals(code)) {
            return loginNotCalledMsg;
        } else if (codeOpenIdMismatch.equals(code)) {
            return openIdMismatchMsg;
        } else if (codePersonUnionIdMismatch.equals(code)) {
            return personUnionIdMismatchMsg;
        } else if (codeIdFormatError.equals(code)) {
            return idFormatErrorMsg;
        } else if (codeNameFormatError.equals(code)) {
            return nameFormatErrorMsg;
        } else if (codePhoneFormatError.equals(code)) {
            return phoneFormatErrorMsg;
        } else if (codeBankCardFormatError.equals(code)) {
            return bankCardFormatErrorMsg;
        } else if (codeOpenIdEmpty.equals(code)) {
            return openIdEmptyMsg;
        } else if (codePersonUnionIdEmpty.equals(code)) {
            return personUnionIdEmptyMsg;
        } else if (codeVerifyPassed.equals(code)) {
            return verifyPassedMsg;
        } else if (codeVerifyFailed.equals(code)) {
            return verifyFailedMsg;
        } else if (codeRechargeAmountEmpty.equals(code)) {
            return rechargeAmountEmptyMsg;
        } else if (codeWithdrawAmountEmpty.equals(code)) {
            return withdrawAmountEmptyMsg;
        } else if (codePayAmountEmpty.equals(code)) {
            return payAmountEmptyMsg;
        } else if (codePayAmountMismatch.equals(code)) {
            return payAmountMismatchMsg;
        } else if (codeAmountFormatError.equals(code)) {
            return amountFormatErrorMsg;
        } else if (codeNetworkError.equals(code)) {
            return networkErrorMsg;
        } else {
            return null;
        }
    }
}
