// Stand-in for the Cast SDK (a device, not served): a session provider besides the cast one.
package com.google.android.gms.cast.framework;

/**
 * Empty and final, unlike the real abstract provider.
 */
public final class SessionProvider {}
