// Stand-in for the Cast SDK (a device, not served): how the receiver application is launched.
package com.google.android.gms.cast;

/**
 * Empty, unlike the real launch options.
 */
public final class LaunchOptions {}
