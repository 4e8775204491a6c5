/*
 * Holds a PreloadMediaPeriodCallback and a MediaPeriod as a Runnable that, when run, passes both
 * to one of two static callback methods chosen by kind.
 */
package androidx.media3.exoplayer.source.preload;

import androidx.media3.exoplayer.source.MediaPeriod;

public final class g implements Runnable {
    public final int e;
    public final MediaPeriod g;
    public final PreloadMediaSource.PreloadMediaPeriodCallback f;

    public g(PreloadMediaSource.PreloadMediaPeriodCallback callback, MediaPeriod period, int kind) {
        this.e = kind;
        this.f = callback;
        this.g = period;
    }

    @Override
    public final void run() {
        int kind = this.e;
        MediaPeriod period = this.g;
        PreloadMediaSource.PreloadMediaPeriodCallback callback = this.f;
        // Kind 0 calls b and every other kind calls a. The stored period is passed exactly as it
        // was captured, with no check.
        switch (kind) {
            case 0:
                PreloadMediaSource.PreloadMediaPeriodCallback.b(callback, period);
                return;
            default:
                PreloadMediaSource.PreloadMediaPeriodCallback.a(callback, period);
                return;
        }
    }
}
