package com.quarovia.ipsmap.ui.activity;

/**
 * Captures the text at creation, so a later run passes that text, not any newer one, to
 * access$3000.
 */
final class Map20MessageRunnable implements Runnable {

    private final IpsMapActivity$20 owner;
    private final String text;

    private Map20MessageRunnable(IpsMapActivity$20 owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    public static Runnable create(IpsMapActivity$20 owner, String text) {
        return new Map20MessageRunnable(owner, text);
    }

    @Override
    public void run() {
        IpsMapActivity$20.access$3000(owner, text);
    }
}
