// Stand-in for the Cast SDK (a device, not served).
package unnamed;

import android.os.Looper;

public final class CastThreads {
    private CastThreads() {}

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called from the main thread.");
        }
    }
}
