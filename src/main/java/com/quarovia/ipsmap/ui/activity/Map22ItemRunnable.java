package com.quarovia.ipsmap.ui.activity;

/**
 * Binds one RouteState reference at creation; every run passes that same reference to access$2900,
 * however late the run happens.
 */
final class Map22ItemRunnable implements Runnable {

    private final IpsMapActivity$22 owner;
    private final com.quarovia.ipsmap.service.RouteState state;

    private Map22ItemRunnable(IpsMapActivity$22 owner, com.quarovia.ipsmap.service.RouteState state) {
        this.owner = owner;
        this.state = state;
    }

    public static Runnable create(IpsMapActivity$22 owner, com.quarovia.ipsmap.service.RouteState state) {
        return new Map22ItemRunnable(owner, state);
    }

    @Override
    public void run() {
        IpsMapActivity$22.access$2900(owner, state);
    }
}
