/*
 * Click handler that binds one IpsMapActivity through create and turns each click into the static
 * voice search call on that activity.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

final class VoiceSearchClickListener implements View.OnClickListener {

    private final IpsMapActivity owner;

    private VoiceSearchClickListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(IpsMapActivity owner) {
        return new VoiceSearchClickListener(owner);
    }

    /**
     * Forwards every click, with the clicked view, to startVoiceSearch on the owner set at creation.
     */
    @Override
    public void onClick(View view) {
        IpsMapActivity.startVoiceSearch(owner, view);
    }
}
