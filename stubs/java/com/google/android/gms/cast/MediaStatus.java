// Stand-in for the Cast SDK (a device, not served): the state of the receiver's media player.
package com.google.android.gms.cast;

public final class MediaStatus {
    /** 1 idle, 2 playing, 3 paused, 4 buffering. */
    public int playerState = 1;
    /** While idle: 1 finished, 2 canceled, 3 interrupted, 4 error; otherwise 0. */
    public int idleReason;
}
