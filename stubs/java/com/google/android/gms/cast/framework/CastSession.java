// Stand-in for the Cast SDK (a device, not served): a session with a receiver.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public final class CastSession {
    public final CastDevice castDevice;
    /**
     * Never null here; the real session's client is null until it connects.
     */
    public final RemoteMediaClient mediaClient;
    boolean connected = true;

    CastSession(CastDevice castDevice, RemoteMediaClient mediaClient) {
        this.castDevice = castDevice;
        this.mediaClient = mediaClient;
    }

    public boolean isConnected() {
        return connected;
    }
}
