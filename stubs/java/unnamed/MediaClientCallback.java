// Stand-in for the Cast SDK (a device, not served): hears about the receiver's media player.
package unnamed;

public abstract class MediaClientCallback {
    public abstract void onStatusUpdated();
}
