/*
 * Speech-result listener bound to one map activity. Each recognised text goes straight to the
 * static IpsMapActivity.voiceSearch, and no result is stored or compared here.
 */
package com.quarovia.ipsmap.ui.activity;

import com.quarovia.ipsmap.base.BaseActivity;

final class MapVoiceResultListener implements BaseActivity.SpeechResultListener {

    private final IpsMapActivity owner;

    private MapVoiceResultListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static BaseActivity.SpeechResultListener create(IpsMapActivity owner) {
        return new MapVoiceResultListener(owner);
    }

    /**
     * Forwards each speech result to voiceSearch unchanged; the search screen uses its own
     * listener for the same interface.
     */
    @Override
    public void onSpeechResult(String text) {
        IpsMapActivity.voiceSearch(owner, text);
    }
}
