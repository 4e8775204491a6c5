// Stand-in for the Cast SDK (a device, not served): the receiver's media player, reached through
// the session's media client. Commands run at once; the position advances while playing.
package com.google.android.gms.cast.framework.media;

import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RemoteMediaClient {
    /** Hears about the receiver's media player. */
    public abstract static class Callback {
        public abstract void onStatusUpdated();
    }

    /** The receiver's answer to a media command. */
    public static final class MediaChannelResult implements Result {
        private final Status status;

        public MediaChannelResult(int code) {
            this.status = new Status(code);
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    /** Each is told of every change of the player's state. */
    public final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    /** The media that the receiver holds; null before the first load. */
    public MediaInfo media;
    public boolean connected = true;
    private final MediaStatus status = new MediaStatus();
    private long position;
    private long since;

    public boolean hasConnection() {
        return connected;
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    /** Runs a PlaybackCommandRequest or a LoadCommandRequest on the receiver. */
    public static void submit(Runnable request) {
        request.run();
    }

    /** A finished result with the status code for a client without connection. */
    public static BasePendingResult notConnectedResult() {
        BasePendingResult result = new BasePendingResult();
        result.setResult(new MediaChannelResult(2100));
        return result;
    }

    public void seek(MediaSeekOptions options) {
        // Applied at once and ignored without connection; the real client sends the seek to the
        // receiver and returns a pending result.
        if (connected) change(status.playerState, status.idleReason, options.position);
    }

    public MediaStatus getMediaStatus() {
        // Never null here; the real client gives null until the receiver reports a status.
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
    public void change(int playerState, int idleReason, long position) {
        this.position = position;
        since = SystemClock.elapsedRealtime();
        status.playerState = playerState;
        status.idleReason = idleReason;
        for (Callback c : callbacks) c.onStatusUpdated();
    }
}
