// Stand-in for the media router (a device, not served): discovers routes for its callbacks' selectors.
// It finds none; devices connect through SessionManager.startSession.
package androidx.mediarouter.media;

import java.util.HashMap;
import java.util.Map;

public final class MediaRouter {
    /** Hears about routes that match a selector. The stand-in router discovers none, so there are no events. */
    public static class Callback {}

    private final Map<Callback, MediaRouteSelector> callbacks = new HashMap<>();

    /**
     * The flags and calling thread are ignored here; the real router throws off the main thread.
     */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        callbacks.put(callback, selector);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }
}
