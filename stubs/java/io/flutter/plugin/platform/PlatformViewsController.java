// Stand-in for the Flutter embedding (a host, not served): the engine's side of the channel
// flutter/platform_views, which creates the registered views in the activity and disposes them.
package io.flutter.plugin.platform;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public final class PlatformViewsController implements PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();

    public PlatformViewsController(Activity activity, BinaryMessenger messenger) {
        new MethodChannel(messenger, "flutter/platform_views").setMethodCallHandler((call, result) -> {
            Number id = call.argument("id");
            if ("create".equals(call.method)) {
                PlatformViewFactory factory = factories.get(call.<String>argument("viewType"));
                if (factory == null || views.containsKey(id.intValue())) {
                    result.error("error", "cannot create view " + id, null);
                    return;
                }
                PlatformView view = factory.create(activity, id.intValue(), call.argument("params"));
                views.put(id.intValue(), view);
                // Views go straight into the activity's content at full size in this stub, unlike
                // Flutter, which composes them into its FlutterView at the size and offset that
                // Dart sends.
                activity.addContentView(view.getView(), new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                result.success(id);
            } else if ("dispose".equals(call.method)) {
                PlatformView view = views.remove(id.intValue());
                if (view == null) {
                    result.error("error", "no view " + id, null);
                    return;
                }
                ((ViewGroup) view.getView().getParent()).removeView(view.getView());
                view.dispose();
                result.success(null);
            } else {
                result.notImplemented();
            }
        });
    }

    public PlatformViewRegistry getRegistry() {
        return this;
    }

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewTypeId, factory) == null;
    }
}
