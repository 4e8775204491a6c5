/*
 * Holds a DownloadCallback and a payload as a Runnable, and run makes one of three static
 * DownloadCallback calls chosen by kind.
 */
package androidx.media3.exoplayer.source.preload;

import androidx.media3.common.util.Consumer;

public final class e implements Runnable {
    public final int e;
    /**
     * Must be a Task for kinds 0 and 1 and a Consumer for any other kind, because run casts it to
     * match and throws if it is the wrong type.
     */
    public final Object g;
    public final PreCacheHelper.DownloadCallback f;

    public e(PreCacheHelper.DownloadCallback callback, Object payload, int kind) {
        this.e = kind;
        this.f = callback;
        this.g = payload;
    }

    @Override
    public final void run() {
        int kind = this.e;
        Object payload = this.g;
        PreCacheHelper.DownloadCallback callback = this.f;
        // Kind 0 calls d, kind 1 calls g, and every other kind calls b.
        switch (kind) {
            case 0:
                PreCacheHelper.DownloadCallback.d(callback, (PreCacheHelper.Task) payload);
                return;
            case 1:
                PreCacheHelper.DownloadCallback.g(callback, (PreCacheHelper.Task) payload);
                return;
            default:
                PreCacheHelper.DownloadCallback.b(callback, (Consumer) payload);
                return;
        }
    }
}
