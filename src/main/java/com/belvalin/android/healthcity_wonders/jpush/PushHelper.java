/*
 * Singleton that forwards alias requests to JPush. send ignores null params and params without
 * aliasAction set, and acts only on ACTION_SET, so any other action value does nothing.
 */
package com.belvalin.android.healthcity_wonders.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 别名设置：hands alias requests to JPush.
 */
public class PushHelper {
    /**
     * action 2 sets the alias.
     */
    public static final int ACTION_SET = 2;
    private static final PushHelper INSTANCE = new PushHelper();

    public static PushHelper getInstance() {
        return INSTANCE;
    }

    /**
     * sequence tells the answers to several requests apart.
     */
    public void send(Context context, int sequence, PushParams params) {
        if (params == null || !params.aliasAction) {
            return;
        }
        if (params.action == ACTION_SET) {
            // sequence is passed to JPush unchanged.
            JPushInterface.setAlias(context, sequence, params.alias);
        }
    }

    /**
     * Plain mutable holder that send reads once per call.
     */
    public static class PushParams {
        public int action;
        public String alias;
        public boolean aliasAction;
    }
}
