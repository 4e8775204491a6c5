// Stand-in for the Cast SDK (a device, not served): the media notification options.
package com.google.android.gms.cast.framework.media;

public final class NotificationOptions {
    public static final class Builder {
        /**
         * A public field here; the real builder sets it through setTargetActivityClassName.
         */
        public String targetActivityClassName;

        public NotificationOptions build() {
            return new NotificationOptions(targetActivityClassName);
        }
    }

    /** The activity that a tap on the notification opens. */
    public final String targetActivityClassName;

    NotificationOptions(String targetActivityClassName) {
        this.targetActivityClassName = targetActivityClassName;
    }
}
