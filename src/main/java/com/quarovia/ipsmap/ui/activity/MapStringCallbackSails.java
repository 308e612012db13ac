package com.quarovia.ipsmap.ui.activity;

final class MapStringCallbackSails implements com.fenrovia.engine.o.i {

    private final IpsMapActivity owner;

    private MapStringCallbackSails(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static com.fenrovia.engine.o.i create(IpsMapActivity owner) {
        return new MapStringCallbackSails(owner);
    }

    /**
     * Hands the reported text to access$19500 unchanged; a null text is not intercepted here.
     */
    @Override
    public void a(String text) {
        IpsMapActivity.access$19500(owner, text);
    }
}
