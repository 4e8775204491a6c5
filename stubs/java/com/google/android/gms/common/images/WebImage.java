// Stand-in for the Cast SDK (a device, not served): an image of a media.
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage {
    public final int width;
    public final int height;
    public final Uri url;

    /**
     * Width and height come first here; the real constructor takes the URL first.
     */
    public WebImage(int width, int height, Uri url) {
        this.width = width;
        this.height = height;
        this.url = url;
    }
}
