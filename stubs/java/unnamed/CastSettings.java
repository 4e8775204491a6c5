// Stand-in for the Cast SDK (a device, not served): the cast options that the app's options
// provider builds.
package unnamed;

import java.util.List;

/** Keeps the receiver application id and the media settings; the stand-in uses no other value. */
public final class CastSettings {
    /** Non-null, so the options provider builds its options. */
    public static final Object defaultValue = new Object();
    public static final ConnectionSuspendedCallback defaultSuspendedCallback = new ConnectionSuspendedCallback();
    public static final ConnectionFailedCallback defaultFailedCallback = new ConnectionFailedCallback();

    public final String receiverApplicationId;
    public final MediaSettings mediaSettings;

    public CastSettings(String receiverApplicationId, List<String> namespaces, boolean b2, LaunchSettings launch,
            boolean b4, MediaSettings mediaSettings, boolean b6, double d7, boolean b8, boolean b9, boolean b10,
            List<?> l11, boolean b12, boolean b13, ConnectionSuspendedCallback suspended,
            ConnectionFailedCallback failed) {
        this.receiverApplicationId = receiverApplicationId;
        this.mediaSettings = mediaSettings;
    }
}
