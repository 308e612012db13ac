/*
 * Event object carrying a target ISupportFragment, which the constructor stores in a public field.
 */
package com.belvalin.android.module.entity.eventbus;

import me.yokeyword.fragmentation.ISupportFragment;

/**
 * 接收Fragment之间的事件通信
 *
 */

public class StartBrotherEvent {
    public ISupportFragment targetFragment;

    public StartBrotherEvent(ISupportFragment targetFragment) {
        this.targetFragment = targetFragment;
    }

}
