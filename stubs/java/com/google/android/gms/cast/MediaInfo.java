// Stand-in for the Cast SDK (a device, not served): the media that a receiver loads.
package com.google.android.gms.cast;

import com.google.android.gms.cast.MediaMetadata;

/** Keeps the URL, stream type, MIME type and metadata; the app passes null or -1 for the rest. */
public final class MediaInfo {
    public final String url;
    public final int streamType;
    public final String contentType;
    public final MediaMetadata metadata;

    /**
     * The duration is dropped, so nothing here reports it, unlike the real media info.
     */
    public MediaInfo(String url, int streamType, String contentType, MediaMetadata metadata, long duration,
            Object o5, Object o6, Object o7, Object o8, Object o9, Object o10, Object o11, long l12,
            Object o13, Object o14, Object o15, Object o16) {
        this.url = url;
        this.streamType = streamType;
        this.contentType = contentType;
        this.metadata = metadata;
    }
}
