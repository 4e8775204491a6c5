// Stand-in for Play services (a device, not served): the result of an API call.
package com.google.android.gms.common.api;

import com.google.android.gms.common.api.Status;

public interface Result {
    Status getStatus();
}
