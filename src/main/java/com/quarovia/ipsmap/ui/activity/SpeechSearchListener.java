/*
 * Adapts the BaseActivity speech callback to IpsSearchActivity. create is the only way to build
 * one, and it binds a single activity for the listener's whole life. Every result becomes a static
 * call that carries that activity.
 */
package com.quarovia.ipsmap.ui.activity;

import com.quarovia.ipsmap.base.BaseActivity;

final class SpeechSearchListener implements BaseActivity.SpeechResultListener {

    private final IpsSearchActivity owner;

    private SpeechSearchListener(IpsSearchActivity owner) {
        this.owner = owner;
    }

    public static BaseActivity.SpeechResultListener create(IpsSearchActivity owner) {
        return new SpeechSearchListener(owner);
    }

    /**
     * Forwards each speech result text unchanged to searchSpokenText; null or empty text reaches the
     * activity as is.
     */
    @Override
    public void onSpeechResult(String text) {
        IpsSearchActivity.searchSpokenText(owner, text);
    }
}
