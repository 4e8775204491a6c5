/*
 * Builds a fully set-up MainActivity and routes every message the app sends towards Dart into
 * received. It is also the MethodChannel.Result for the calls it makes, so tests read kind, value
 * and message once each call returns.
 */
package com.lorroza.lorroza;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

/** Plays the Dart side of MainActivity's engine: calls channels and records what the app sends. */
final class Dart implements MethodChannel.Result {
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    final DartMessenger messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    /** Each message that the app sent, as {channel, message}. */
    final List<Object[]> received = new ArrayList<>();
    /** "success", "error" or "notImplemented"; value holds the result or the error code. */
    String kind;
    Object value;
    String message;

    Dart() {
        // Replacing the messenger's dart sink catches every outgoing message, both invokeMethod
        // calls and event maps.
        messenger.dart = (channel, message) -> received.add(new Object[]{channel, message});
    }

    Object call(String channel, String method, Object arguments) {
        // kind is cleared so that a call which never answers leaves it null; value and message
        // keep their earlier contents.
        kind = null;
        messenger.call(channel, method, arguments, this);
        // Idling the main looper runs the replies and messages posted there before value is read.
        shadowOf(Looper.getMainLooper()).idle();
        return value;
    }

    /** The arguments of each invokeMethod call that the app made on channel with method. */
    List<Object> calls(String channel, String method) {
        List<Object> out = new ArrayList<>();
        for (Object[] m : received)
            if (m[0].equals(channel) && m[1] instanceof MethodCall && ((MethodCall) m[1]).method.equals(method))
                out.add(((MethodCall) m[1]).arguments);
        return out;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Keys and values alternate, and LinkedHashMap keeps their order; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    @Override public void success(Object result) { kind = "success"; value = result; }
    /**
     * value holds the error code, which tests compare like a result.
     */
    @Override public void error(String code, String msg, Object details) { kind = "error"; value = code; message = msg; }
    @Override public void notImplemented() { kind = "notImplemented"; value = null; }
}
