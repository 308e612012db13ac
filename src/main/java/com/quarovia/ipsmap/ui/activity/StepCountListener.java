/*
 * Connects the map engine's step callback to IpsMapActivity. create binds one activity, and each
 * onStep becomes a static stepTaken call on it.
 */
package com.quarovia.ipsmap.ui.activity;

final class StepCountListener implements com.fenrovia.engine.MapController.StepListener {

    private final IpsMapActivity owner;

    private StepCountListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static com.fenrovia.engine.MapController.StepListener create(IpsMapActivity owner) {
        return new StepCountListener(owner);
    }

    /**
     * The int value goes unchanged to stepTaken on the owner captured at creation.
     */
    @Override
    public void onStep(int value) {
        IpsMapActivity.stepTaken(owner, value);
    }
}
