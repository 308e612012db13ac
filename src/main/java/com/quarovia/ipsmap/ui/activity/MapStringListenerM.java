package com.quarovia.ipsmap.ui.activity;

import com.quarovia.ipsmap.base.BaseActivity;

final class MapStringListenerM implements BaseActivity.SpeechResultListener {

    private final IpsMapActivity owner;

    private MapStringListenerM(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static BaseActivity.SpeechResultListener create(IpsMapActivity owner) {
        return new MapStringListenerM(owner);
    }

    /**
     * Forwards each speech result to access$10700 unchanged; the search screen uses its own
     * listener for the same interface.
     */
    @Override
    public void onSpeechResult(String text) {
        IpsMapActivity.access$10700(owner, text);
    }
}
