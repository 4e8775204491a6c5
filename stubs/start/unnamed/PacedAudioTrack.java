// Part of the start (the device under Robolectric): the audio output, which plays written frames
// out at the sample rate on Robolectric's clock (ShadowAudioTrack takes them all at once).
package unnamed;

import android.media.AudioTrack;
import android.os.SystemClock;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class PacedAudioTrack extends ShadowAudioTrack {
    @RealObject private AudioTrack track;
    private long headUs, lastMs;
    private boolean playing;

    @Implementation @Override protected int getPlaybackHeadPosition() {
        long now = SystemClock.uptimeMillis();
        if (playing) headUs += (now - lastMs) * 1000;
        lastMs = now;
        long written = super.getPlaybackHeadPosition(), rate = track.getSampleRate();
        headUs = Math.min(headUs, written * 1_000_000 / rate); // underrun: head waits for data
        return (int) (headUs * rate / 1_000_000);
    }
    @Implementation protected void native_start() { getPlaybackHeadPosition(); playing = true; }
    @Implementation protected void native_pause() { getPlaybackHeadPosition(); playing = false; }
    @Implementation protected void native_stop() { } // a stopped stream track still plays out what it holds
    @Implementation @Override protected void flush() { super.flush(); headUs = 0; }
    /**
     * No timestamp is ever reported, unlike an AudioTrack playing on a device, which gives one.
     */
    @Implementation protected int native_get_timestamp(long[] out) { return AudioTrack.ERROR_INVALID_OPERATION; }
}
