// Stand-in for the Flutter engine's messenger (a host, not served). It joins the app's channels
// to the Dart side, which the start and the tests play.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public final class DartMessenger implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    /** The Dart side: receives each channel name and message that the app sends. */
    public BiConsumer<String, Object> dart = (channel, message) -> {};

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        // Handlers take method calls directly here; the real messenger registers handlers that
        // decode bytes.
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, Object message) {
        dart.accept(channel, message);
    }

    /** Dart calls method on channel; the answer reaches reply, on the main thread. */
    public void call(String channel, String method, Object arguments, MethodChannel.Result reply) {
        Runnable run = () -> {
            MethodChannel.MethodCallHandler handler = handlers.get(channel);
            if (handler == null) reply.notImplemented();
            else try {
                handler.onMethodCall(new MethodCall(method, arguments), reply);
            } catch (RuntimeException e) {
                // As in Flutter, a handler that throws answers an error.
                reply.error("error", e.getMessage(), null);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) run.run();
        else main.post(run);
    }
}
