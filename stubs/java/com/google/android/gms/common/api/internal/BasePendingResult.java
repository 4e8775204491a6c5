// Stand-in for Play services (a device, not served): a result that may arrive later.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

public class BasePendingResult {
    private Result result;
    private ResultCallback callback;

    /** Delivers the result to callback once it is there, at once if it already is. */
    public final void setResultCallback(ResultCallback callback) {
        if (result != null) callback.onResult(result);
        else this.callback = callback;
    }

    /** Sets the result and hands it to the waiting callback, if any. */
    public final void setResult(Result result) {
        // A second result overwrites the first here; the real one throws IllegalStateException.
        this.result = result;
        if (callback != null) callback.onResult(result);
        callback = null;
    }
}
