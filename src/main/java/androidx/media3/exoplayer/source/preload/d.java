/*
 * Holds a DownloadCallback and a payload whose type depends on kind. When accept receives a
 * Listener, it passes all three to one of two static DownloadCallback handlers.
 */
package androidx.media3.exoplayer.source.preload;

import androidx.media3.common.MediaItem;
import androidx.media3.common.util.Consumer;

public final class d implements Consumer {
    public final int e;
    /**
     * Must be a MediaItem when kind is 0 and a Task for any other kind, because accept casts it to
     * match and throws ClassCastException if they disagree.
     */
    public final Object g;
    public final PreCacheHelper.DownloadCallback f;

    public d(PreCacheHelper.DownloadCallback callback, Object payload, int kind) {
        this.e = kind;
        this.f = callback;
        this.g = payload;
    }

    @Override
    public final void accept(Object obj) {
        int kind = this.e;
        Object payload = this.g;
        PreCacheHelper.DownloadCallback callback = this.f;
        // Kind 0 calls a and every other kind calls e.
        switch (kind) {
            case 0:
                PreCacheHelper.DownloadCallback.a(callback, (MediaItem) payload, (PreCacheHelper.Listener) obj);
                return;
            default:
                PreCacheHelper.DownloadCallback.e(callback, (PreCacheHelper.Task) payload, (PreCacheHelper.Listener) obj);
                return;
        }
    }
}
