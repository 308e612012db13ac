package com.quarovia.ipsmap.ui.activity;

/**
 * Runs access$3000 on its IpsMapActivity$22 owner; the owner is final and never changes after
 * create().
 */
final class Map22StepRunnable implements Runnable {

    private final IpsMapActivity$22 owner;

    private Map22StepRunnable(IpsMapActivity$22 owner) {
        this.owner = owner;
    }

    public static Runnable create(IpsMapActivity$22 owner) {
        return new Map22StepRunnable(owner);
    }

    @Override
    public void run() {
        IpsMapActivity$22.access$3000(owner);
    }
}
