/*
 * Connects the keyboard-visibility library's callback to IpsSearchActivity.showHistoryOrGenres for
 * one search activity bound at creation.
 */
package com.quarovia.ipsmap.ui.activity;

final class KeyboardVisibilityListener implements net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener {

    private final IpsSearchActivity owner;

    private KeyboardVisibilityListener(IpsSearchActivity owner) {
        this.owner = owner;
    }

    /**
     * The factory returns the library interface type, so callers depend only on
     * onVisibilityChanged and not on this class.
     */
    public static net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener create(IpsSearchActivity owner) {
        return new KeyboardVisibilityListener(owner);
    }

    /**
     * Passes the boolean result straight to showHistoryOrGenres for the owning search activity; no
     * filtering happens here.
     */
    @Override
    public void onVisibilityChanged(boolean flag) {
        IpsSearchActivity.showHistoryOrGenres(owner, flag);
    }
}
