// Stand-in for the Cast SDK (a device, not served): a session with a receiver.
package unnamed;

import com.google.android.gms.cast.CastDevice;

public final class RemoteCastSession {
    public final CastDevice castDevice;
    public final RemoteMediaController mediaClient;
    boolean connected = true;

    RemoteCastSession(CastDevice castDevice, RemoteMediaController mediaClient) {
        this.castDevice = castDevice;
        this.mediaClient = mediaClient;
    }

    public boolean isConnected() {
        return connected;
    }
}
