// Stand-in for the Cast SDK (a device, not served).
package unnamed;

public final class NotificationSettingsBuilder {
    public String targetActivityClassName;

    public NotificationSettings build() {
        return new NotificationSettings(targetActivityClassName);
    }
}
