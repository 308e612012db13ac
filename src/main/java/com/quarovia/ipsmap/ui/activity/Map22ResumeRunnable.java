package com.quarovia.ipsmap.ui.activity;

/**
 * Forwards each run to access$2500 for the owner given to create(); holds no other state.
 */
final class Map22ResumeRunnable implements Runnable {

    private final IpsMapActivity$22 owner;

    private Map22ResumeRunnable(IpsMapActivity$22 owner) {
        this.owner = owner;
    }

    public static Runnable create(IpsMapActivity$22 owner) {
        return new Map22ResumeRunnable(owner);
    }

    @Override
    public void run() {
        IpsMapActivity$22.access$2500(owner);
    }
}
