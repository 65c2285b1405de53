// Stand-in for the IronSource SDK (ad service): its settings for the offerwall.
package com.ironsource.adapters.supersonicads;

public class SupersonicConfig {

    private static final SupersonicConfig CONFIG = new SupersonicConfig();

    private boolean clientSideCallbacks;

    public static SupersonicConfig getConfigObj() {
        return CONFIG;
    }

    public void setClientSideCallbacks(boolean clientSideCallbacks) {
        this.clientSideCallbacks = clientSideCallbacks;
    }

    public boolean getClientSideCallbacks() {
        return clientSideCallbacks;
    }
}
