// Stand-in for the Cast SDK (a device, not served): the cast options that the app's options
// provider builds.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.framework.media.CastMediaOptions;

import java.util.List;

import unnamed.ConnectionFailedCallback;
import unnamed.ConnectionSuspendedCallback;

/** Keeps the receiver application id and the media options; the stand-in uses no other value. */
public final class CastOptions {
    /** Non-null, so the options provider builds its options. */
    public static final Object defaultValue = new Object();
    public static final ConnectionSuspendedCallback defaultSuspendedCallback = new ConnectionSuspendedCallback();
    public static final ConnectionFailedCallback defaultFailedCallback = new ConnectionFailedCallback();

    public final String receiverApplicationId;
    public final CastMediaOptions castMediaOptions;

    /**
     * Every argument but two is dropped, so namespaces, launch options and volume settings have no
     * effect here, unlike the real options.
     */
    public CastOptions(String receiverApplicationId, List<String> namespaces, boolean b2, LaunchOptions launch,
            boolean b4, CastMediaOptions castMediaOptions, boolean b6, double d7, boolean b8, boolean b9, boolean b10,
            List<?> l11, boolean b12, boolean b13, ConnectionSuspendedCallback suspended,
            ConnectionFailedCallback failed) {
        this.receiverApplicationId = receiverApplicationId;
        this.castMediaOptions = castMediaOptions;
    }
}
