package com.quarovia.ipsmap.ui.activity;

final class SearchBooleanListener implements com.quarovia.ipsmap.common.Task.Callback {

    private final IpsSearchActivity owner;

    private SearchBooleanListener(IpsSearchActivity owner) {
        this.owner = owner;
    }

    public static com.quarovia.ipsmap.common.Task.Callback create(IpsSearchActivity owner) {
        return new SearchBooleanListener(owner);
    }

    /**
     * Passes the boolean result straight to access$2900 for the owning search activity; no
     * filtering happens here.
     */
    @Override
    public void onResult(boolean flag) {
        IpsSearchActivity.access$2900(owner, flag);
    }
}
