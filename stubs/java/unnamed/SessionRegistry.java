// Stand-in for the Cast SDK (a device, not served): holds the current session and tells the
// listeners about it. startSession and loseConnection are the device side.
package unnamed;

import com.google.android.gms.cast.CastDevice;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SessionRegistry {
    public final List<SessionEventListener<RemoteCastSession>> listeners = new CopyOnWriteArrayList<>();
    private RemoteCastSession current;

    public void addListener(SessionEventListener<RemoteCastSession> listener) {
        listeners.add(listener);
    }

    public RemoteCastSession getCurrentCastSession() {
        return current;
    }

    /** Ends the current session, if any. The receiver's player goes with it, stop or not. */
    public void endCurrentSession(boolean stop) {
        RemoteCastSession s = current;
        if (s == null) return;
        for (SessionEventListener<RemoteCastSession> l : listeners) l.onSessionEnding(s);
        current = null;
        s.connected = false;
        s.mediaClient.connected = false;
        for (SessionEventListener<RemoteCastSession> l : listeners) l.onSessionEnded(s, 0);
    }

    /** A receiver connects: ends any current session and starts one with its media player. */
    public RemoteCastSession startSession(CastDevice device) {
        endCurrentSession(true);
        RemoteCastSession s = new RemoteCastSession(device, new RemoteMediaController());
        for (SessionEventListener<RemoteCastSession> l : listeners) l.onSessionStarting(s);
        current = s;
        for (SessionEventListener<RemoteCastSession> l : listeners) l.onSessionStarted(s, UUID.randomUUID().toString());
        return s;
    }

    /** The session stays, but its media client has no connection any more. */
    public void loseConnection() {
        if (current != null) current.mediaClient.connected = false;
    }
}
