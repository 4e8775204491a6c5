/*
 * Checks the renderer list that VyperRenderersFactory builds with and without live mode, and the
 * frame-drop limits of LenientVideoRenderer. classes gives the renderer classes in order so the
 * two lists can be compared slot by slot.
 */
package com.lorroza.lorroza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer;
import androidx.media3.exoplayer.video.VideoRendererEventListener;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveRenderersTest {
    private static Object[] classes(boolean live) {
        Renderer[] renderers = new VyperRenderersFactory(RuntimeEnvironment.getApplication(), live)
                .createRenderers(new Handler(Looper.getMainLooper()), new VideoRendererEventListener() {},
                        new AudioRendererEventListener() {}, cues -> {}, metadata -> {});
        return Arrays.stream(renderers).map(Object::getClass).toArray();
    }

    @Test
    public void liveReplacesTheMediaCodecVideoRendererInPlace() {
        Object[] normal = classes(false);
        Object[] live = classes(true);
        int index = Arrays.asList(normal).indexOf(MediaCodecVideoRenderer.class);
        assertEquals(LenientVideoRenderer.class, live[index]);
        // Putting the standard class back in that slot must make both lists equal, so live mode
        // changes nothing else.
        live[index] = MediaCodecVideoRenderer.class;
        assertArrayEquals(normal, live);
    }

    @Test
    public void lenientRendererThresholds() {
        LenientVideoRenderer r = new LenientVideoRenderer(
                new MediaCodecVideoRenderer.Builder(RuntimeEnvironment.getApplication())
                        .setMediaCodecSelector(MediaCodecSelector.DEFAULT));
        // Output buffers are dropped only when later than 150 ms, that is earlyUs below -150 000,
        // and never for the last buffer.
        assertEquals(true, r.shouldDropOutputBuffer(-150_001, 0, false));
        assertEquals(false, r.shouldDropOutputBuffer(-150_000, 0, false));
        assertEquals(false, r.shouldDropOutputBuffer(-2_000_000, 0, true));
        // Dropping to the next keyframe needs more than one second of lateness, again never for
        // the last buffer.
        assertEquals(true, r.shouldDropBuffersToKeyframe(-1_000_001, 0, false));
        assertEquals(false, r.shouldDropBuffersToKeyframe(-1_000_000, 0, false));
        assertEquals(false, r.shouldDropBuffersToKeyframe(-2_000_000, 0, true));
        // A render is forced when the frame is over 150 ms late and more than 100 ms have passed
        // since the last render. At exactly -150 000 it is never forced.
        assertEquals(true, r.shouldForceRenderOutputBuffer(-150_001, 100_001));
        assertEquals(false, r.shouldForceRenderOutputBuffer(-150_001, 100_000));
        assertEquals(false, r.shouldForceRenderOutputBuffer(-150_000, 1_000_000));
    }
}
