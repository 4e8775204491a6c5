// Stand-in for the Flutter engine's Dart executor (a host, not served).
package io.flutter.embedding.engine.dart;

public final class DartExecutor {
    private final DartMessenger messenger = new DartMessenger();

    public DartMessenger getBinaryMessenger() {
        return messenger;
    }
}
