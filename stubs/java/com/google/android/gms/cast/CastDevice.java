// Stand-in for the Cast SDK (a device, not served): a receiver on the network.
package com.google.android.gms.cast;

public final class CastDevice {
    public final String friendlyName;

    /**
     * Public here; the real CastDevice has no public constructor.
     */
    public CastDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }
}
