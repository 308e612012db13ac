/*
 * Fixed channel names plus two lists of names that switch on variant UI. The lists use the same
 * lowercase spellings as the enum constants, so Channel.taizhou.name() equals "taizhou".
 */
package com.belvalin.android.module.constant;

/**
 * 渠道 (the build flavour, stored under the preference "SD").
 */
public class ChannelConfig {

    public enum Channel {
        nantong, yunnan, deqing, yantai, taizhou, deyang, dongying, city, newcity
    }

    /** 第三个tab显示"体征" */
    public static final String[] SIGN_CHANNELS = {"taizhou", "deyang"};

    /** 搜索框白色提示文字、半透明背景 */
    public static final String[] SPECIAL_CHANNELS = {"yunnan", "yantai"};
}
