// Stand-in for the Cast SDK (a device, not served): holds the current session and tells the
// listeners about it. startSession and loseConnection are the device side.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SessionManager {
    public final List<SessionManagerListener<CastSession>> listeners = new CopyOnWriteArrayList<>();
    private CastSession current;

    /**
     * Any thread may call here; the real session manager must be called from the main thread.
     */
    public void addListener(SessionManagerListener<CastSession> listener) {
        listeners.add(listener);
    }

    public CastSession getCurrentCastSession() {
        return current;
    }

    /** Ends the current session, if any. The receiver's player goes with it, stop or not. */
    public void endCurrentSession(boolean stop) {
        CastSession s = current;
        if (s == null) return;
        for (SessionManagerListener<CastSession> l : listeners) l.onSessionEnding(s);
        current = null;
        s.connected = false;
        s.mediaClient.connected = false;
        for (SessionManagerListener<CastSession> l : listeners) l.onSessionEnded(s, 0);
    }

    /** A receiver connects: ends any current session and starts one with its media player. */
    public CastSession startSession(CastDevice device) {
        endCurrentSession(true);
        CastSession s = new CastSession(device, new RemoteMediaClient());
        for (SessionManagerListener<CastSession> l : listeners) l.onSessionStarting(s);
        current = s;
        // Listeners hear starting and started at once; resume, suspend and failure callbacks are
        // never called here.
        for (SessionManagerListener<CastSession> l : listeners) l.onSessionStarted(s, UUID.randomUUID().toString());
        return s;
    }

    /** The session stays, but its media client has no connection any more. */
    public void loseConnection() {
        if (current != null) current.mediaClient.connected = false;
    }
}
