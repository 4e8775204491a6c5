// Stand-in for the media router (a device, not served): discovers routes for its callbacks' selectors.
// It finds none; devices connect through SessionRegistry.startSession.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class RouteManager {
    private final Map<RouteCallback, RouteSelector> callbacks = new HashMap<>();

    public void addCallback(RouteSelector selector, RouteCallback callback, int flags) {
        callbacks.put(callback, selector);
    }

    public void removeCallback(RouteCallback callback) {
        callbacks.remove(callback);
    }
}
