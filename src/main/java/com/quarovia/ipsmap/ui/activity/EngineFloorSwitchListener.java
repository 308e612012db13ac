/*
 * Adapts the engine's floor-switch callback to the activity: create binds one IpsMapActivity, and
 * each switch goes to engineFloorSwitched, which moves the map to that floor only while the map
 * follows the user and the floor is known.
 */
package com.quarovia.ipsmap.ui.activity;

final class EngineFloorSwitchListener implements com.fenrovia.engine.MapController.FloorSwitchListener {

    private final IpsMapActivity owner;

    private EngineFloorSwitchListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static com.fenrovia.engine.MapController.FloorSwitchListener create(IpsMapActivity owner) {
        return new EngineFloorSwitchListener(owner);
    }

    /**
     * Hands the reported text to engineFloorSwitched unchanged; a null text is not intercepted here.
     */
    @Override
    public void onFloorSwitched(String text) {
        IpsMapActivity.engineFloorSwitched(owner, text);
    }
}
