// Stand-in for a Play services helper (a device, not served).
package unnamed;

public final class ThrowHelper {
    private ThrowHelper() {}

    public static void fail(String message) {
        throw new NullPointerException(message);
    }
}
