package com.lorroza.lorroza;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import unnamed.CastSettings;
import unnamed.ConnectionFailedCallback;
import unnamed.ConnectionSuspendedCallback;
import unnamed.LaunchSettings;
import unnamed.MediaSettings;
import unnamed.NotificationSettings;
import unnamed.NotificationSettingsBuilder;
import unnamed.SessionProviderEntry;
import unnamed.ThrowHelper;

public final class CastOptionsProvider {
    /**
     * Null here means no additional session providers.
     */
    public List<SessionProviderEntry> getAdditionalSessionProviders(Context context) {
        return null;
    }

    public CastSettings getCastOptions(Context context) {
        NotificationSettingsBuilder builder = new NotificationSettingsBuilder();
        // The notification targets MainActivity.
        builder.targetActivityClassName = MainActivity.class.getName();
        NotificationSettings notificationOptions = builder.build();
        new NotificationSettingsBuilder().build();
        // Media options use the framework's MediaIntentReceiver together with the notification
        // options built above.
        MediaSettings mediaOptions = new MediaSettings("com.google.android.gms.cast.framework.media.MediaIntentReceiver", null, null, notificationOptions, false, true);
        ArrayList<String> emptyList = new ArrayList<String>();
        LaunchSettings launchOptions = new LaunchSettings();
        ArrayList optionsList = new ArrayList();

        CastSettings castOptions;
        // The options are built only when CastSettings.defaultValue is set. Otherwise
        // ThrowHelper.fail runs, and null is returned if that call returns.
        if (CastSettings.defaultValue == null) {
            ThrowHelper.fail("use Optional.orNull() instead of Optional.or(null)");
            castOptions = null;
        } else {
            ConnectionSuspendedCallback connectionSuspendedCallback = CastSettings.defaultSuspendedCallback;
            ConnectionFailedCallback connectionFailedCallback = CastSettings.defaultFailedCallback;
            castOptions = new CastSettings(
                    "CC1AD845",
                    emptyList,
                    true,
                    launchOptions,
                    true,
                    mediaOptions,
                    true,
                    0.05000000074505806,
                    false,
                    false,
                    false,
                    optionsList,
                    true,
                    false,
                    connectionSuspendedCallback,
                    connectionFailedCallback
            );
        }
        return castOptions;
    }
}
