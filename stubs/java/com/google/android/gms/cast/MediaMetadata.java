// Stand-in for the Cast SDK (a device, not served): the metadata of a media.
package com.google.android.gms.cast;

import android.os.Bundle;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

public final class MediaMetadata {
    public final int type;
    /** Values under metadata keys. */
    public final Bundle extras = new Bundle();
    public final List<WebImage> images = new ArrayList<>();

    public MediaMetadata(int type) {
        this.type = type;
    }

    /**
     * Checks only the prefix; the real metadata also rejects a known key given the wrong value
     * type.
     */
    public static void checkKey(String key) {
        if (!key.startsWith("com.google.android.gms.cast.metadata.")) {
            throw new IllegalArgumentException("not a metadata key: " + key);
        }
    }
}
