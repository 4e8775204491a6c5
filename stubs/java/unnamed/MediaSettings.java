// Stand-in for the Cast SDK (a device, not served): the cast media options.
package unnamed;

/** Keeps the notification settings; the stand-in uses no other value. */
public final class MediaSettings {
    public final NotificationSettings notificationSettings;

    public MediaSettings(String intentReceiverClassName, Object o1, Object o2,
            NotificationSettings notificationSettings, boolean b4, boolean b5) {
        this.notificationSettings = notificationSettings;
    }
}
