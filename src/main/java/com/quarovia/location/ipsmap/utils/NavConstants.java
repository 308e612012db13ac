/*
 * Holds fixed voice-guidance phrases and no logic. Covers going straight, left and right turns,
 * diagonal and backward directions, U-turn, the openings of the upstairs and downstairs phrases,
 * and three arrival phrases. The first arrival phrase announces the arrival is near; the other two
 * say navigation has ended.
 */
package com.quarovia.location.ipsmap.utils;

/**
 * Texts of the voice guidance.
 */
public class NavConstants {
    public static final String GO_STRAIGHT_TEXT = "直行";
    public static final String GO_STRAIGHT_CONTINUE_TEXT = "继续直行";
    public static final String GO_ALONG_TEXT = "沿路线前行";
    public static final String GO_LEFT_TEXT = "左转";
    public static final String GO_RIGHT_TEXT = "右转";
    public static final String GO_LEFT_HEADER_TEXT = "向左前方行走";
    public static final String GO_RIGHT_HEADER_TEXT = "向右前方行走";
    public static final String GO_LEFT_BACK_TEXT = "向左后方行走";
    public static final String GO_RIGHT_BACK_TEXT = "向右后方行走";
    public static final String GO_ROUND_TEXT = "请掉头";
    public static final String UPSTAIRS_TEXT = "上楼到";
    public static final String DOWNSTAIRS_TEXT = "下楼到";
    public static final String NAV_REACH_TEXT = "即将到达目的地";
    public static final String NAV_REACH_REAL_TEXT = "已到达目的地，本次导航结束";
    public static final String NAV_REACH_TEXT_ALT = "已到达目的地附近，本次导航结束";
}
