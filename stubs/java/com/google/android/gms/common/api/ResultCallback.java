// Stand-in for Play services (a device, not served): receives a pending result.
package com.google.android.gms.common.api;

public interface ResultCallback {
    /**
     * Not generic, unlike the real ResultCallback.
     */
    void onResult(Result result);
}
