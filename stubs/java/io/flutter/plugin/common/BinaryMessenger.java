// Stand-in for the Flutter embedding (a host, not served): channels carry plain Java objects.
package io.flutter.plugin.common;

/** The app's end of the messages exchanged with the Dart side. */
public interface BinaryMessenger {
    /** Calls that Dart sends to this channel reach the handler; null removes it. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Hands a message (a MethodCall or an event) to the Dart side. */
    void send(String channel, Object message);
}
