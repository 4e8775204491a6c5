// Stand-in for the Cast SDK (a device, not served): the media notification options.
package unnamed;

public final class NotificationSettings {
    /** The activity that a tap on the notification opens. */
    public final String targetActivityClassName;

    NotificationSettings(String targetActivityClassName) {
        this.targetActivityClassName = targetActivityClassName;
    }
}
