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
     * Forwards each speech result text unchanged to access$2500; null or empty text reaches the
     * activity as is.
     */
    @Override
    public void onSpeechResult(String text) {
        IpsSearchActivity.access$2500(owner, text);
    }
}
