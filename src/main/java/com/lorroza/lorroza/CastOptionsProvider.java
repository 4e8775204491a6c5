/*
 * Builds the options the cast setup reads. It sets up notification options that target
 * MainActivity and media options naming the framework's MediaIntentReceiver. It then combines them
 * into a CastOptions with empty lists, default launch options and CastOptions' default connection
 * callbacks. getAdditionalSessionProviders returns null rather than an empty list.
 */
package com.lorroza.lorroza;

import android.content.Context;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConnectionFailedCallback;
import unnamed.ConnectionSuspendedCallback;
import unnamed.ThrowHelper;

public final class CastOptionsProvider {
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }

    public CastOptions getCastOptions(Context context) {
        NotificationOptions.Builder builder = new NotificationOptions.Builder();
        // Sets MainActivity as the cast media notification's target activity, by its class name.
        builder.targetActivityClassName = MainActivity.class.getName();
        NotificationOptions notificationOptions = builder.build();
        CastMediaOptions mediaOptions = new CastMediaOptions("com.google.android.gms.cast.framework.media.MediaIntentReceiver", null, null, notificationOptions, false, true);
        // Both lists start empty, and nothing is added to them before they are passed to
        // CastOptions.
        ArrayList<String> emptyList = new ArrayList<>();
        LaunchOptions launchOptions = new LaunchOptions();
        ArrayList optionsList = new ArrayList();

        CastOptions castOptions;
        // The options are built only when CastOptions.defaultValue is set. Otherwise
        // ThrowHelper.fail runs, and null is returned if that call returns.
        if (CastOptions.defaultValue == null) {
            ThrowHelper.fail("use Optional.orNull() instead of Optional.or(null)");
            castOptions = null;
        } else {
            // The callbacks are read from CastOptions' static fields at the moment of each call,
            // so they match whatever those fields hold then.
            ConnectionSuspendedCallback connectionSuspendedCallback = CastOptions.defaultSuspendedCallback;
            ConnectionFailedCallback connectionFailedCallback = CastOptions.defaultFailedCallback;
            // Every value except the two callbacks is fixed here, so each call builds a new but
            // identical configuration.
            castOptions = new CastOptions(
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
