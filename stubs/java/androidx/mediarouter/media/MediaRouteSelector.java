// Stand-in for the media router (a device, not served): which routes a caller wants, as a list of
// control categories.
package androidx.mediarouter.media;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {
    private final List<String> categories;

    /**
     * Public here; the real selector is built through MediaRouteSelector.Builder.
     */
    public MediaRouteSelector(List<String> categories) {
        this.categories = new ArrayList<>(categories);
    }

    /** Null for a null bundle. */
    public static MediaRouteSelector fromBundle(Bundle bundle) {
        if (bundle == null) return null;
        List<String> categories = bundle.getStringArrayList("controlCategories");
        return new MediaRouteSelector(categories == null ? List.of() : categories);
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("controlCategories", new ArrayList<>(categories));
        return bundle;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MediaRouteSelector && ((MediaRouteSelector) other).categories.equals(categories);
    }

    @Override
    public int hashCode() {
        return categories.hashCode();
    }
}
