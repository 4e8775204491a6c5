// Stand-in for the Flutter engine (a host, not served).
package unnamed;

import android.app.Activity;

import io.flutter.plugin.platform.PlatformViewsController;

public final class EngineHost {
    public final CodeExecutor executor = new CodeExecutor();
    public final PlatformViewsController platformViews;

    public EngineHost(Activity activity) {
        platformViews = new PlatformViewsController(activity, executor.messenger);
    }
}
