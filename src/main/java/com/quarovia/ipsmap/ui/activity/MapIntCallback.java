package com.quarovia.ipsmap.ui.activity;

final class MapIntCallback implements com.fenrovia.engine.o.a_2 {

    private final IpsMapActivity owner;

    private MapIntCallback(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static com.fenrovia.engine.o.a_2 create(IpsMapActivity owner) {
        return new MapIntCallback(owner);
    }

    /**
     * The int value goes unchanged to access$20600 on the owner captured at creation.
     */
    @Override
    public void a(int value) {
        IpsMapActivity.access$20600(owner, value);
    }
}
