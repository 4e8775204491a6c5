// Stand-in for the Cast SDK (a device, not served): the receiver's media player, reached through
// the session's media client. Commands run at once; the position advances while playing.
package unnamed;

import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RemoteMediaController {
    /** Each is told of every change of the player's state. */
    public final List<MediaClientCallback> callbacks = new CopyOnWriteArrayList<>();
    /** The media that the receiver holds; null before the first load. */
    public MediaInfo media;
    boolean connected = true;
    private final PlaybackStatus status = new PlaybackStatus();
    private long position;
    private long since;

    public boolean hasConnection() {
        return connected;
    }

    public void addCallback(MediaClientCallback callback) {
        callbacks.add(callback);
    }

    /** Runs a PlaybackCommandRequest or a LoadCommandRequest on the receiver. */
    public static void submit(Runnable request) {
        request.run();
    }

    /** A finished result with the status code for a client without connection. */
    public static BasePendingResult notConnectedResult() {
        BasePendingResult result = new BasePendingResult();
        result.setResult(new MediaCommandResult(2100));
        return result;
    }

    public void seek(SeekTarget target) {
        if (connected) change(status.playerState, status.idleReason, target.position);
    }

    public PlaybackStatus getPlaybackStatus() {
        return status;
    }

    public long getPosition() {
        return status.playerState == 2 ? position + SystemClock.elapsedRealtime() - since : position;
    }

    /** The stand-in receiver does not probe the stream, so the duration stays unknown (0). */
    public long getDuration() {
        return 0;
    }

    /** Moves the player to that state and position and tells each callback. */
    void change(int playerState, int idleReason, long position) {
        this.position = position;
        since = SystemClock.elapsedRealtime();
        status.playerState = playerState;
        status.idleReason = idleReason;
        for (MediaClientCallback c : callbacks) c.onStatusUpdated();
    }
}
