/*
 * Checks ContinuousAudioSink against a proxy AudioSink that records the presentation time of every
 * buffer it takes. Each write hands over 40 ms of PCM, so after a buffer at t the sink expects the
 * next one at t + 40 000 µs. The tests feed jumped times and read which PTS the wrapped sink
 * actually received, along with the lines the sink logs.
 */
package com.lorroza.lorroza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.exoplayer.audio.AudioSink;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ContinuousAudioSink in front of a sink that records the PTS of each buffer it accepts. */
@RunWith(RobolectricTestRunner.class)
public class ContinuousAudioSinkTest {
    private final List<Long> written = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();
    private boolean accepting = true;
    /**
     * handleBuffer records args[1], the PTS, only while accepting is true and returns that flag.
     * Every other method returns false, 0 or null according to its return type.
     */
    private final AudioSink recorder = (AudioSink) Proxy.newProxyInstance(AudioSink.class.getClassLoader(),
            new Class<?>[]{AudioSink.class}, (proxy, method, args) -> {
                if (method.getName().equals("handleBuffer")) {
                    if (accepting) written.add((Long) args[1]);
                    return accepting;
                }
                Class<?> type = method.getReturnType();
                return type == boolean.class ? (Object) false : type == long.class ? (Object) 0L : type == int.class ? (Object) 0 : null;
            });
    private final ContinuousAudioSink sink = new ContinuousAudioSink(recorder, message -> {
        logs.add(message);
        return Unit.INSTANCE;
    });
    /** 40 ms of 16-bit stereo PCM at 48 kHz. */
    private final ByteBuffer pcm40ms = ByteBuffer.allocate(7680);

    private void configure(String mime) throws Exception {
        sink.configure(new Format.Builder().setSampleMimeType(mime).setPcmEncoding(C.ENCODING_PCM_16BIT)
                .setChannelCount(2).setSampleRate(48_000).build(), 0, null);
    }

    private long write(long ptsUs) throws Exception {
        // Fails the test if the sink refuses the buffer, then returns the PTS the recorder saw
        // last.
        assertTrue(sink.handleBuffer(pcm40ms, ptsUs, 1));
        return written.get(written.size() - 1);
    }

    @Test
    public void pcmIsChainedWithinLimitsAndResyncedBeyondThreeSeconds() throws Exception {
        configure(MimeTypes.AUDIO_RAW);
        assertTrue(logs.get(0).startsWith("direct : lissage audio actif (pcm 2ch 48k, trame=4 o)"));
        assertEquals(1_000_000, write(1_000_000));
        // A 100 ms jump past the expected 1 040 000 passes unchanged.
        assertEquals(1_140_000, write(1_140_000));
        // A 220 ms jump past the expected 1 180 000 is rewritten to 1 180 000 and logged as one
        // smoothed jump.
        assertEquals(1_180_000, write(1_400_000));
        assertTrue(logs.get(1).startsWith("direct : 1 saut(s) audio liss"));
        // A 3000 ms jump is still chained, to 1 220 000.
        assertEquals(1_220_000, write(4_220_000));
        // The next gap, 7 300 000 - 1 260 000 = 6040 ms, exceeds three seconds, so the real PTS is
        // kept and the resync is logged with that value.
        assertEquals(7_300_000, write(7_300_000));
        assertEquals("direct : recalage audio accept\u00e9 (6040 ms)", logs.get(2));
    }

    @Test
    public void flushDiscontinuityResetAndConfigureForgetTheExpectedPosition() throws Exception {
        configure(MimeTypes.AUDIO_RAW);
        write(1_000_000);
        // Each of flush, handleDiscontinuity, reset and configure clears the expected position, so
        // the one-second jump after it is not chained.
        sink.flush();
        assertEquals(2_000_000, write(2_000_000));
        sink.handleDiscontinuity();
        assertEquals(3_000_000, write(3_000_000));
        sink.reset();
        assertEquals(4_000_000, write(4_000_000));
        configure(MimeTypes.AUDIO_RAW);
        assertEquals(5_000_000, write(5_000_000));
    }

    @Test
    public void refusedBufferLeavesTheStateAsItWas() throws Exception {
        configure(MimeTypes.AUDIO_RAW);
        write(1_000_000);
        accepting = false;
        assertFalse(sink.handleBuffer(pcm40ms, 1_500_000, 1));
        accepting = true;
        // The refused buffer did not move the expected position: 1 500 000 is chained to 1 040
        // 000, and 1 080 000 then fits exactly.
        assertEquals(1_040_000, write(1_500_000));
        assertEquals(1_080_000, write(1_080_000));
    }

    @Test
    public void otherFormatsPassThrough() throws Exception {
        configure(MimeTypes.AUDIO_AAC);
        assertTrue(logs.get(0).startsWith("direct : lissage audio inactif"));
        write(1_000_000);
        // Non-PCM formats are not smoothed, so the 500 ms jump reaches the recorder unchanged.
        assertEquals(1_500_000, write(1_500_000));
    }
}
