package com.quarovia.ipsmap.ui.activity;

/**
 * Each run forwards to access$2500 on the owner fixed at construction and carries no other state.
 */
final class Map20ResumeRunnable implements Runnable {

    private final IpsMapActivity$20 owner;

    private Map20ResumeRunnable(IpsMapActivity$20 owner) {
        this.owner = owner;
    }

    public static Runnable create(IpsMapActivity$20 owner) {
        return new Map20ResumeRunnable(owner);
    }

    @Override
    public void run() {
        IpsMapActivity$20.access$2500(owner);
    }
}
