// Stand-in for the Cast SDK (a device, not served): where a seek goes.
package com.google.android.gms.cast;

public final class MediaSeekOptions {
    /** In ms. */
    public final long position;

    /**
     * Public here; the real options come from MediaSeekOptions.Builder.
     */
    public MediaSeekOptions(long position) {
        this.position = position;
    }
}
