/*
 * Packages a deferred start announcement. create captures a RouteGuidanceListener and a
 * RouteState, and run hands both to the static announceStart.
 */
package com.quarovia.ipsmap.ui.activity;

/**
 * Binds one RouteState reference at creation; every run passes that same reference to announceStart,
 * however late the run happens.
 */
final class StartStepAnnounceRunnable implements Runnable {

    private final RouteGuidanceListener owner;
    /**
     * A reference, not a snapshot: if the caller changes this RouteState object before the run,
     * announceStart sees the changed fields.
     */
    private final com.quarovia.ipsmap.service.RouteState state;

    private StartStepAnnounceRunnable(RouteGuidanceListener owner, com.quarovia.ipsmap.service.RouteState state) {
        this.owner = owner;
        this.state = state;
    }

    public static Runnable create(RouteGuidanceListener owner, com.quarovia.ipsmap.service.RouteState state) {
        return new StartStepAnnounceRunnable(owner, state);
    }

    @Override
    public void run() {
        RouteGuidanceListener.announceStart(owner, state);
    }
}
