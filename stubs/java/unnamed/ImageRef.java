// Stand-in for the Cast SDK (a device, not served): an image of a media.
package unnamed;

import android.net.Uri;

public final class ImageRef {
    public final int width;
    public final int height;
    public final Uri url;

    public ImageRef(int width, int height, Uri url) {
        this.width = width;
        this.height = height;
        this.url = url;
    }
}
