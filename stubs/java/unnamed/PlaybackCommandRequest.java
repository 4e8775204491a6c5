// Stand-in for the Cast SDK (a device, not served): a play (kind 6), pause (4) or stop (5)
// command for the receiver's media player.
package unnamed;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.internal.BasePendingResult;

public final class PlaybackCommandRequest extends BasePendingResult implements Runnable {
    private final RemoteMediaClient client;
    private final int kind;

    public PlaybackCommandRequest(RemoteMediaClient client, int kind) {
        this.client = client;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Stop leaves the player idle with reason 2 (canceled).
        client.change(kind == 6 ? 2 : kind == 4 ? 3 : 1, kind == 5 ? 2 : 0, client.getPosition());
        setResult(new RemoteMediaClient.MediaChannelResult(0));
    }
}
