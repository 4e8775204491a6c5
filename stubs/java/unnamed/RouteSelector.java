// Stand-in for the media router (a device, not served): which routes a caller wants, as a list of
// control categories.
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class RouteSelector {
    private final List<String> categories;

    public RouteSelector(List<String> categories) {
        this.categories = new ArrayList<>(categories);
    }

    /** Null for a null bundle. */
    public static RouteSelector fromBundle(Bundle bundle) {
        if (bundle == null) return null;
        List<String> categories = bundle.getStringArrayList("controlCategories");
        return new RouteSelector(categories == null ? List.of() : categories);
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("controlCategories", new ArrayList<>(categories));
        return bundle;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RouteSelector && ((RouteSelector) other).categories.equals(categories);
    }

    @Override
    public int hashCode() {
        return categories.hashCode();
    }
}
