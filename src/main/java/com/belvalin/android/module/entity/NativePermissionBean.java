/*
 * Holds a request or response exchanged with native code, parsed by Gson. It has a type, a content
 * string, the name of a callback method and a nested params object. The params object is a single
 * flat bag. Each kind of request fills only the keys it uses and leaves the rest at Java defaults.
 * It also nests a ParametersBean. The type field starts as an empty string, so it is not null when
 * the key is absent, but a setter or an explicit JSON null can still make it null.
 */
package com.belvalin.android.module.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 原生调用权限返回的实体类
 */
public class NativePermissionBean {

    /**
     * type :       String类型，当前类型
     * content:     String类型，内容
     * callBackMethod:      String类型，回调方法名
     */

    private String type = "";
    private String content;
    private String callBackMethod;
    /**
     * Null when the payload has no params object; callers must check before reading nested fields.
     */
    private ParamsBean params;


    public String getCallBackMethod() {
        return callBackMethod;
    }

    public String getContent() {
        return content;
    }

    public ParamsBean getParams() {
        return params;
    }

    public String getType() {
        return type;
    }

    public void setCallBackMethod(String callBackMethod) {
        this.callBackMethod = callBackMethod;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setParams(ParamsBean params) {
        this.params = params;
    }

    public void setType(String type) {
        this.type = type;
    }


    /**
     * One class serves many request kinds, so most fields are unused in any given payload: unset
     * strings read as null, ints as 0 and the boolean as false. Add a new key here as a field with
     * a getter and setter. If the JSON spelling differs from the Java name, add a SerializedName
     * as well.
     */
    public static class ParamsBean {
        private String channelType;
        /**
         * Maps the lowercase JSON key "appid" onto appId; the same key is mapped separately inside
         * ParametersBean, so the two values come from different nesting levels.
         */
        @SerializedName("appid")
        private String appId;
        private String appSecret;
        /**
         * JSON uses the all-lowercase "submerno", which this annotation maps onto the camelCase
         * field.
         */
        @SerializedName("submerno")
        private String submerNo;

        private String billNum;
        private String billTitle;
        /**
         * Kept as a string, so no numeric parsing or rounding happens here; whoever reads it
         * decides how to interpret the amount.
         */
        private String billTotalFee;
        /**
         * Both ints read as 0 when absent, so code that uses them as limits must treat 0 as "not
         * given" rather than as a real limit.
         */
        private int maxCount;
        private int maxBytes;
        private String quality;
        private String payment;
        private String mode;
        private String inputKey;
        private String toPage;
        private String paramName;
        private String tag;
        private String animate;
        /**
         * Unlike ForwardBean, where hasNavigation defaults to true, this one defaults to false
         * when the key is missing.
         */
        private boolean hasNavigation;

        /**
         * goods_desc String 商品描述
         * order_desc String 订单描述
         */
        @SerializedName("goods_desc")
        private String goodsDesc;
        /**
         * Like goods_desc above, the snake_case key needs this annotation to reach the camelCase
         * field.
         */
        @SerializedName("order_desc")
        private String orderDesc;

        /**
         * userName: String 用户姓名
         * accountNo：String 用户的银行卡账号
         * phoneNumber：String 用户的手机号
         */
        private ParametersBean parameters;
        /**
         * JSON sends "username" in lowercase; without this mapping userName would stay null. The
         * comment above the parameters field describes this field and the two below it.
         */
        @SerializedName("username")
        private String userName;
        /**
         * No annotation, so the JSON key must be exactly "accountNo"; the same holds for
         * phoneNumber.
         */
        private String accountNo;
        private String phoneNumber;
        /**
         * uploadUrl：String 上传地址
         */
        private String uploadUrl;

        public String getAccountNo() {
            return accountNo;
        }

        public String getAnimate() {
            return animate;
        }

        public String getAppId() {
            return appId;
        }

        public String getAppSecret() {
            return appSecret;
        }

        public String getBillNum() {
            return billNum;
        }

        public String getBillTitle() {
            return billTitle;
        }

        public String getBillTotalFee() {
            return billTotalFee;
        }

        public String getChannelType() {
            return channelType;
        }

        public String getGoodsDesc() {
            return goodsDesc;
        }

        public String getInputKey() {
            return inputKey;
        }

        public int getMaxBytes() {
            return maxBytes;
        }

        public int getMaxCount() {
            return maxCount;
        }

        public String getMode() {
            return mode;
        }

        public String getOrderDesc() {
            return orderDesc;
        }

        public String getParamName() {
            return paramName;
        }

        /**
         * Returns the nested ParametersBean, which is null unless the payload includes a
         * "parameters" object.
         */
        public ParametersBean getParameters() {
            return parameters;
        }

        public String getPayment() {
            return payment;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getQuality() {
            return quality;
        }

        public String getSubmerNo() {
            return submerNo;
        }

        public String getTag() {
            return tag;
        }

        public String getToPage() {
            return toPage;
        }

        public String getUploadUrl() {
            return uploadUrl;
        }

        public String getUserName() {
            return userName;
        }

        public boolean isHasNavigation() {
            return hasNavigation;
        }

        public void setAccountNo(String accountNo) {
            this.accountNo = accountNo;
        }

        public void setAnimate(String animate) {
            this.animate = animate;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setAppSecret(String appSecret) {
            this.appSecret = appSecret;
        }

        public void setBillNum(String billNum) {
            this.billNum = billNum;
        }

        public void setBillTitle(String billTitle) {
            this.billTitle = billTitle;
        }

        public void setBillTotalFee(String billTotalFee) {
            this.billTotalFee = billTotalFee;
        }

        public void setChannelType(String channelType) {
            this.channelType = channelType;
        }

        public void setGoodsDesc(String goodsDesc) {
            this.goodsDesc = goodsDesc;
        }

        public void setHasNavigation(boolean hasNavigation) {
            this.hasNavigation = hasNavigation;
        }

        public void setInputKey(String inputKey) {
            this.inputKey = inputKey;
        }

        public void setMaxBytes(int maxBytes) {
            this.maxBytes = maxBytes;
        }

        public void setMaxCount(int maxCount) {
            this.maxCount = maxCount;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public void setOrderDesc(String orderDesc) {
            this.orderDesc = orderDesc;
        }

        public void setParamName(String paramName) {
            this.paramName = paramName;
        }

        public void setParameters(ParametersBean parameters) {
            this.parameters = parameters;
        }

        public void setPayment(String payment) {
            this.payment = payment;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public void setQuality(String quality) {
            this.quality = quality;
        }

        public void setSubmerNo(String submerNo) {
            this.submerNo = submerNo;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setToPage(String toPage) {
            this.toPage = toPage;
        }

        public void setUploadUrl(String uploadUrl) {
            this.uploadUrl = uploadUrl;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        /**
         * Nested one level deeper than ParamsBean and read through getParameters. Most JSON keys
         * here are all-lowercase, so each is mapped to a camelCase field by SerializedName.
         */
        public static class ParametersBean {
            @SerializedName("appid")
            private String appId;
            @SerializedName("partnerid")
            private String partnerId;
            @SerializedName("prepayid")
            private String prepayId;
            /**
             * Fields without an annotation, such as tn, timestamp, sign, qrCode and mode, need
             * JSON keys spelled exactly like the field names.
             */
            private String tn;
            /**
             * "package" is a Java keyword and cannot name a field, so the key is mapped onto
             * appPackage instead.
             */
            @SerializedName("package")
            private String appPackage;
            @SerializedName("noncestr")
            private String nonceStr;
            private String timestamp;
            private String sign;
            private String qrCode;
            /**
             * Distinct from ParamsBean.mode one level up; both can be present and may differ.
             */
            private String mode;

            public String getAppId() {
                return appId;
            }

            public String getAppPackage() {
                return appPackage;
            }

            public String getMode() {
                return mode;
            }

            public String getNonceStr() {
                return nonceStr;
            }

            public String getPartnerId() {
                return partnerId;
            }

            public String getPrepayId() {
                return prepayId;
            }

            public String getQrCode() {
                return qrCode;
            }

            public String getSign() {
                return sign;
            }

            public String getTimestamp() {
                return timestamp;
            }

            public String getTn() {
                return tn;
            }

            public void setAppId(String appId) {
                this.appId = appId;
            }

            public void setAppPackage(String appPackage) {
                this.appPackage = appPackage;
            }

            public void setMode(String mode) {
                this.mode = mode;
            }

            public void setNonceStr(String nonceStr) {
                this.nonceStr = nonceStr;
            }

            public void setPartnerId(String partnerId) {
                this.partnerId = partnerId;
            }

            public void setPrepayId(String prepayId) {
                this.prepayId = prepayId;
            }

            public void setQrCode(String qrCode) {
                this.qrCode = qrCode;
            }

            public void setSign(String sign) {
                this.sign = sign;
            }

            public void setTimestamp(String timestamp) {
                this.timestamp = timestamp;
            }

            public void setTn(String tn) {
                this.tn = tn;
            }
        }
    }
}
