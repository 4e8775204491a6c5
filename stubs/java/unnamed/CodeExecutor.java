// Stand-in for the Flutter engine's Dart executor (a host, not served).
package unnamed;

public final class CodeExecutor {
    public final ChannelMessenger messenger = new ChannelMessenger();
}
