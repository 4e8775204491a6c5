/*
 * Holds a DownloadCallback and an IOException. When accept receives a Listener, it passes all
 * three to one of two static DownloadCallback handlers, chosen by kind.
 */
package androidx.media3.exoplayer.source.preload;

import androidx.media3.common.util.Consumer;

import java.io.IOException;

public final class c implements Consumer {
    public final int e;
    /**
     * Stored as given. It is passed on unchanged to whichever handler runs.
     */
    public final IOException g;
    public final PreCacheHelper.DownloadCallback f;

    public c(PreCacheHelper.DownloadCallback callback, IOException error, int kind) {
        this.e = kind;
        this.f = callback;
        this.g = error;
    }

    @Override
    public final void accept(Object obj) {
        int kind = this.e;
        IOException error = this.g;
        PreCacheHelper.DownloadCallback callback = this.f;
        PreCacheHelper.Listener listener = (PreCacheHelper.Listener) obj;
        // Kind 0 calls c and any other kind calls f. Both get the same callback and error, and the
        // accepted object is cast to Listener, so a non-Listener argument throws.
        switch (kind) {
            case 0:
                PreCacheHelper.DownloadCallback.c(callback, error, listener);
                return;
            default:
                PreCacheHelper.DownloadCallback.f(callback, error, listener);
                return;
        }
    }
}
