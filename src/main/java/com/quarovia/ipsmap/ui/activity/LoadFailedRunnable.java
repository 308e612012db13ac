/*
 * MapLoadProgressListener.onLoadFailed posts this through runOnUiThread, so the toast and the
 * loading-dialog dismissal in showLoadError run on the UI thread.
 */
package com.quarovia.ipsmap.ui.activity;

/**
 * Captures the text at creation, so a later run passes that text, not any newer one, to
 * MapLoadProgressListener.showLoadError.
 */
final class LoadFailedRunnable implements Runnable {

    private final MapLoadProgressListener owner;
    private final String text;

    private LoadFailedRunnable(MapLoadProgressListener owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    public static Runnable create(MapLoadProgressListener owner, String text) {
        return new LoadFailedRunnable(owner, text);
    }

    @Override
    public void run() {
        MapLoadProgressListener.showLoadError(owner, text);
    }
}
