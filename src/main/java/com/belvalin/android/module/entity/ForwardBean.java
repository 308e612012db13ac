/*
 * Describes one page-navigation request as a Gson-mapped bean: the outer object says where to go
 * and how to show the page, and the nested params object carries data for the target page. Gson
 * fills fields from matching JSON keys. Callers then read them through the getters. When a key is
 * missing, a field keeps its initializer, so navigation is shown and "push" is the animation
 * unless the JSON says otherwise.
 */
package com.belvalin.android.module.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 页面跳转bodybean
 */

public class ForwardBean {

    /**
     * type : 页面类型
     * toPage : 目的页面
     * hasNavigation : 是否有导航栏
     * animate : 页面切换动画
     * backUrl : 返回的H5链接
     * params : 跳转参数
     */
    private String type;
    private String toPage;
    private String backUrl;
    /**
     * Not in the field list above; it is mapped from a "refreshUrl" key like the others and stays
     * null when absent.
     */
    private String refreshUrl;
    private ParamsBean params;
    /**
     * Defaults to true, so a payload that omits hasNavigation still gets a navigation bar; only an
     * explicit false hides it.
     */
    private boolean hasNavigation = true;
    /**
     * Default animation used when the payload gives none; a JSON null sets the field to null
     * rather than falling back to "push".
     */
    private String animate = "push";

    public String getAnimate() {
        return animate;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public ParamsBean getParams() {
        return params;
    }

    public String getRefreshUrl() {
        return refreshUrl;
    }

    public String getToPage() {
        return toPage;
    }

    public String getType() {
        return type;
    }

    public boolean isHasNavigation() {
        return hasNavigation;
    }

    public void setAnimate(String animate) {
        this.animate = animate;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    public void setHasNavigation(boolean hasNavigation) {
        this.hasNavigation = hasNavigation;
    }

    public void setParams(ParamsBean params) {
        this.params = params;
    }

    public void setRefreshUrl(String refreshUrl) {
        this.refreshUrl = refreshUrl;
    }

    public void setToPage(String toPage) {
        this.toPage = toPage;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * docId : 医生ID
     * docName : 医生姓名
     * hosName : 医院名称
     * labelId : 标签ID
     * longitude : 经度
     * latitude : 纬度
     * identifyNum : 身份证号码
     * deviceType : 设备类型
     * logout_type : 注销方式
     */

    public static class ParamsBean {
        /**
         * All string fields stay null when their keys are absent, so readers must check before
         * use.
         */
        private String docId;
        private String docName;
        private String hosName;
        private String labelId;
        /**
         * Primitive doubles: a missing longitude or latitude reads as 0.0, which cannot be told
         * apart from a real zero coordinate.
         */
        private double longitude;
        private double latitude;
        private String identifyNum;
        /**
         * Separate from the outer ForwardBean type; the two can hold different values from
         * different JSON levels.
         */
        private String type;
        private String deviceType;
        /**
         * The JSON key is snake_case, while the Java name is camelCase; renaming the field is
         * safe, but changing this annotation breaks parsing.
         */
        @SerializedName("logout_type")
        private String logoutType;

        public String getDeviceType() {
            return deviceType;
        }

        public String getDocId() {
            return docId;
        }

        public String getDocName() {
            return docName;
        }

        public String getHosName() {
            return hosName;
        }

        public String getIdentifyNum() {
            return identifyNum;
        }

        public String getLabelId() {
            return labelId;
        }

        public double getLatitude() {
            return latitude;
        }

        public String getLogoutType() {
            return logoutType;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getType() {
            return type;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setDocId(String docId) {
            this.docId = docId;
        }

        public void setDocName(String docName) {
            this.docName = docName;
        }

        public void setHosName(String hosName) {
            this.hosName = hosName;
        }

        public void setIdentifyNum(String identifyNum) {
            this.identifyNum = identifyNum;
        }

        public void setLabelId(String labelId) {
            this.labelId = labelId;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLogoutType(String logoutType) {
            this.logoutType = logoutType;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
