// Stand-in for the Cast SDK (a device, not served): the cast media options.
package com.google.android.gms.cast.framework.media;

/** Keeps the notification options; the stand-in uses no other value. */
public final class CastMediaOptions {
    public final NotificationOptions notificationOptions;

    /**
     * Only the notification options are kept; the real options also keep the intent receiver
     * class.
     */
    public CastMediaOptions(String intentReceiverClassName, Object o1, Object o2,
            NotificationOptions notificationOptions, boolean b4, boolean b5) {
        this.notificationOptions = notificationOptions;
    }
}
