/*
 * Adapts one of two SourcePreloadControl predicates over a PreloadStatus to ObjectFilter, and the
 * constructor's kind chooses between them.
 */
package androidx.media3.exoplayer.source.preload;

import unnamed.ObjectFilter;

public final class a implements ObjectFilter {
    public final int e;

    public a(int kind) {
        this.e = kind;
    }

    @Override
    public final boolean apply(Object value) {
        int kind = this.e;
        // The cast runs before the switch, so a value that is not a PreloadStatus throws whatever
        // the kind is.
        DefaultPreloadManager.PreloadStatus status = (DefaultPreloadManager.PreloadStatus) value;
        // Kind 0 calls b, and every other kind, not only 1, calls c.
        switch (kind) {
            case 0:
                return DefaultPreloadManager.SourcePreloadControl.b(status);
            default:
                return DefaultPreloadManager.SourcePreloadControl.c(status);
        }
    }
}
