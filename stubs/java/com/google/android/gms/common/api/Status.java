// Stand-in for Play services (a device, not served): the outcome of an API call.
package com.google.android.gms.common.api;

public final class Status {
    /** The status code: 0 on success, positive on failure. */
    public final int statusCode;

    public Status(int code) {
        this.statusCode = code;
    }
}
