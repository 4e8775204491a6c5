// Stand-in for the Flutter embedding (a host, not served): values pass as Java objects, so the
// codec only names the format.
package io.flutter.plugin.common;

public final class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
