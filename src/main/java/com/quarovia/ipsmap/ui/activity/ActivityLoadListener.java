package com.quarovia.ipsmap.ui.activity;

/**
 * Implements com.fenrovia.engine.o.l; its a() callback only calls IpsMapActivity.access$22300 on the
 * held activity.
 */
final class ActivityLoadListener implements com.fenrovia.engine.o.l {
    private final IpsMapActivity activity;

    private ActivityLoadListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static com.fenrovia.engine.o.l create(IpsMapActivity activity) {
        return new ActivityLoadListener(activity);
    }

    @Override
    public void a() {
        IpsMapActivity.access$22300(activity);
    }
}
