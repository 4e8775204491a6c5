// Stand-in for the Cast SDK (a device, not served): the metadata of a media.
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class MediaDetails {
    public final int type;
    /** Values under metadata keys. */
    public final Bundle extras = new Bundle();
    public final List<ImageRef> images = new ArrayList<>();

    public MediaDetails(int type) {
        this.type = type;
    }

    public static void checkKey(String key) {
        if (!key.startsWith("com.google.android.gms.cast.metadata.")) {
            throw new IllegalArgumentException("not a metadata key: " + key);
        }
    }
}
