// Stand-in for Play services (a device, not served): a result that may arrive later.
package com.google.android.gms.common.api.internal;

import unnamed.ApiResult;
import unnamed.ApiResultCallback;

public class BasePendingResult {
    private ApiResult result;
    private ApiResultCallback callback;

    /** Delivers the result to callback once it is there, at once if it already is. */
    public final void f(ApiResultCallback callback) {
        if (result != null) callback.onResult(result);
        else this.callback = callback;
    }

    /** Sets the result and hands it to the waiting callback, if any. */
    public final void setResult(ApiResult result) {
        this.result = result;
        if (callback != null) callback.onResult(result);
        callback = null;
    }
}
