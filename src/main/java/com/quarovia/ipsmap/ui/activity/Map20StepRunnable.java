package com.quarovia.ipsmap.ui.activity;

/**
 * Holds only its owner; each run forwards to access$4600 with that same owner.
 */
final class Map20StepRunnable implements Runnable {

    private final IpsMapActivity$20 owner;

    private Map20StepRunnable(IpsMapActivity$20 owner) {
        this.owner = owner;
    }

    public static Runnable create(IpsMapActivity$20 owner) {
        return new Map20StepRunnable(owner);
    }

    @Override
    public void run() {
        IpsMapActivity$20.access$4600(owner);
    }
}
