// Stand-in for the Cast SDK (a device, not served): a load command for the receiver's media player.
package unnamed;

import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.internal.BasePendingResult;

public final class LoadCommandRequest extends BasePendingResult implements Runnable {
    private final RemoteMediaClient client;
    private final MediaLoadRequestData data;

    public LoadCommandRequest(RemoteMediaClient client, MediaLoadRequestData data, int requestKind) {
        this.client = client;
        this.data = data;
    }

    /** The receiver holds the media and starts at the start position, playing on autoplay. */
    @Override
    public void run() {
        client.media = data.media;
        client.change(data.autoplay ? 2 : 3, 0, data.start);
        setResult(new RemoteMediaClient.MediaChannelResult(0));
    }
}
