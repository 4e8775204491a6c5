// Stand-in for the Cast SDK (a device, not served): the cast framework's context, one per process.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import unnamed.CastContextProxy;
import unnamed.CastContextService;

public final class CastContext {
    /** Writes to android.util.Log. */
    public static final class Logger {
        public void log(Throwable error, String format, Object... args) {
            Log.e("CastContext", String.format(format, args), error);
        }
    }

    public static final Logger logger = new Logger();
    private static CastContext instance;

    private final Context app;
    public final SessionManager sessionManager = new SessionManager();
    public final CastContextService castContextService;

    private CastContext(Context app) {
        this.app = app;
        try {
            Bundle meta = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String name = meta == null ? null
                    : meta.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");
            if (name == null) throw new IllegalStateException("The manifest names no cast options provider.");
            Object provider = Class.forName(name).getDeclaredConstructor().newInstance();
            CastOptions options = (CastOptions) provider.getClass()
                    .getMethod("getCastOptions", Context.class).invoke(provider, app);
            castContextService = new CastContextProxy(options.receiverApplicationId);
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Failed to initialize the cast context.", e);
        }
    }

    /** The instance of context's application, created on first use; throws without options. */
    public static synchronized CastContext getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context replaces the instance here, and any thread may call; the
        // real CastContext keeps one per process and must be reached from the main thread.
        if (instance == null || instance.app != app) instance = new CastContext(app);
        return instance;
    }
}
