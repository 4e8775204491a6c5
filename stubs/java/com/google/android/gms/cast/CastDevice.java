// Stand-in for the Cast SDK (a device, not served): a receiver on the network.
package com.google.android.gms.cast;

public final class CastDevice {
    /** The friendly name. */
    public final String h;

    public CastDevice(String friendlyName) {
        this.h = friendlyName;
    }
}
