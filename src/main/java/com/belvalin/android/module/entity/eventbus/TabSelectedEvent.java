/*
 * Carries a tab position in a public mutable field set by the constructor.
 */
package com.belvalin.android.module.entity.eventbus;

/**
 * Posted when the current bottom tab is tapped again.
 */
public class TabSelectedEvent {
    public int position;

    public TabSelectedEvent(int position) {
        this.position = position;
    }
}
