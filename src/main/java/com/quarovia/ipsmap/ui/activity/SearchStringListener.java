package com.quarovia.ipsmap.ui.activity;

import com.quarovia.ipsmap.base.BaseActivity;

final class SearchStringListener implements BaseActivity.SpeechResultListener {

    private final IpsSearchActivity owner;

    private SearchStringListener(IpsSearchActivity owner) {
        this.owner = owner;
    }

    public static BaseActivity.SpeechResultListener create(IpsSearchActivity owner) {
        return new SearchStringListener(owner);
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
