// Stand-in for the Cast SDK (a device, not served): what a load asks of the receiver.
package com.google.android.gms.cast;

import com.google.android.gms.cast.MediaInfo;

/** Keeps the media, autoplay and start position (ms); the app passes null or 0 for the rest. */
public final class MediaLoadRequestData {
    public final MediaInfo media;
    public final boolean autoplay;
    public final long start;

    /**
     * The playback rate is dropped; the real request passes it to the receiver.
     */
    public MediaLoadRequestData(MediaInfo media, Object o1, boolean autoplay, long start, double rate,
            Object o5, Object o6, Object o7, Object o8, Object o9, Object o10, long l11) {
        this.media = media;
        this.autoplay = autoplay;
        this.start = start;
    }
}
