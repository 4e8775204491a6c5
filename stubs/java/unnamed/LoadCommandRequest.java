// Stand-in for the Cast SDK (a device, not served): a load command for the receiver's media player.
package unnamed;

import com.google.android.gms.common.api.internal.BasePendingResult;

public final class LoadCommandRequest extends BasePendingResult implements Runnable {
    private final RemoteMediaController controller;
    private final LoadRequestData data;

    public LoadCommandRequest(RemoteMediaController controller, LoadRequestData data, int requestKind) {
        this.controller = controller;
        this.data = data;
    }

    /** The receiver holds the media and starts at the start position, playing on autoplay. */
    @Override
    public void run() {
        controller.media = data.media;
        controller.change(data.autoplay ? 2 : 3, 0, data.start);
        setResult(new MediaCommandResult(0));
    }
}
