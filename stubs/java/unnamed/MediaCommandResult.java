// Stand-in for the Cast SDK (a device, not served): the receiver's answer to a media command.
package unnamed;

import com.google.android.gms.common.api.Status;

public final class MediaCommandResult implements ApiResult {
    private final Status status;

    public MediaCommandResult(int code) {
        this.status = new Status(code);
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
