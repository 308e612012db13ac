package com.quarovia.ipsmap.ui.activity;

final class MapIntCallback implements com.fenrovia.engine.MapController.StepListener {

    private final IpsMapActivity owner;

    private MapIntCallback(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static com.fenrovia.engine.MapController.StepListener create(IpsMapActivity owner) {
        return new MapIntCallback(owner);
    }

    /**
     * The int value goes unchanged to access$20600 on the owner captured at creation.
     */
    @Override
    public void onStep(int value) {
        IpsMapActivity.access$20600(owner, value);
    }
}
