// Stand-in for the Flutter embedding (a host, not served).
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
