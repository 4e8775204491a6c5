package com.lorroza.lorroza;

import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.ForwardingAudioSink;
import androidx.media3.extractor.Ac3Util;

import java.nio.ByteBuffer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Lisse l'audio d'un flux direct (PCM et AC-3/E-AC-3) : chaque paquet est normalement enchaîné à la
 * fin du précédent. Si son PTS s'écarte modérément de cette position attendue, il est écrit à la
 * position attendue (saut lissé) ; au-delà d'un grand écart, le PTS du flux est repris tel quel
 * (recalage). Aucun rééchantillonnage ni étirement : seul le PTS transmis au sink change.
 */
public final class ContinuousAudioSink extends ForwardingAudioSink {

    // Écart vs la position audio attendue au-delà duquel le PTS brut du paquet est repris (recalage).
    private static final long HARD_RESYNC_US = 3_000_000;
    // Écart vs la position audio attendue au-delà duquel le paquet est placé à la position attendue.
    private static final long SMOOTH_THRESHOLD_US = 150_000;

    private final AudioSink sink;
    private final Function1<String, Unit> log;

    private boolean pcm;
    private boolean ac3;
    private int frameBytes = 1;
    private int sampleRate = 48_000;

    private ByteBuffer pendingBuffer;
    private long pendingPts;
    private long pendingDurationUs;
    private long expectedUs = Long.MIN_VALUE;

    private int smoothed;

    public ContinuousAudioSink(AudioSink sink, Function1<String, Unit> log) {
        super(sink);
        this.sink = sink;
        this.log = log;
    }

    @Override
    public void configure(Format inputFormat, int specifiedBufferSize, int[] outputChannels)
            throws ConfigurationException {
        super.configure(inputFormat, specifiedBufferSize, outputChannels);
        pcm = MimeTypes.AUDIO_RAW.equals(inputFormat.sampleMimeType);
        ac3 = MimeTypes.AUDIO_E_AC3.equals(inputFormat.sampleMimeType)
                || MimeTypes.AUDIO_AC3.equals(inputFormat.sampleMimeType);
        frameBytes = pcm ? Math.max(1, Util.getPcmFrameSize(inputFormat.pcmEncoding, inputFormat.channelCount)) : 1;
        // A missing or zero sample rate becomes 1, so the duration calculation never divides by
        // zero.
        sampleRate = inputFormat.sampleRate >= 1 ? inputFormat.sampleRate : 1;
        // A new format starts with no expected position and no cached buffer, so the next packet
        // is written at its own PTS.
        expectedUs = Long.MIN_VALUE;
        pendingBuffer = null;
        smoothed = 0;
        // Indique si le lissage s'applique à ce format.
        log.invoke("direct : lissage audio "
                + ((pcm || ac3) ? "actif" : "inactif")
                + " (" + (pcm ? "pcm" : inputFormat.sampleMimeType) + " " + inputFormat.channelCount + "ch "
                + inputFormat.sampleRate / 1000 + "k, trame=" + frameBytes + " o)");
    }

    @Override
    public void flush() {
        super.flush();
        // After a flush the next packet is taken at its raw PTS rather than being chained to audio
        // from before the flush.
        expectedUs = Long.MIN_VALUE;
    }

    @Override
    public boolean handleBuffer(ByteBuffer buffer, long presentationTimeUs, int encodedAccessUnitCount)
            throws InitializationException, WriteException {
        if (!pcm && !ac3) {
            return super.handleBuffer(buffer, presentationTimeUs, encodedAccessUnitCount);
        }
        // Le même buffer est souvent repassé tant qu'il n'est pas accepté : on calcule sa durée une seule fois.
        if (pendingBuffer != buffer || pendingPts != presentationTimeUs) {
            long samples = 0;
            try {
                if (pcm) {
                    samples = buffer.remaining() / frameBytes;
                } else {
                    // An access-unit count below 1 counts as one syncframe.
                    int unitCount = encodedAccessUnitCount < 1 ? 1 : encodedAccessUnitCount;
                    samples = (long) Ac3Util.parseAc3SyncframeAudioSampleCount(buffer) * unitCount;
                }
            } catch (Exception ignored) {
                // échec d'analyse : samples reste 0 -> repli du handleBuffer d'origine
            }
            pendingBuffer = buffer;
            pendingPts = presentationTimeUs;
            // Duration = samples * 1e6 / sampleRate. For example, 16-bit stereo PCM has 4-byte
            // frames, so 7680 bytes give 1920 samples, which is 40000 µs at 48 kHz. An AC-3 frame
            // of 1536 samples is 32000 µs.
            pendingDurationUs = samples > 0 ? samples * 1_000_000L / sampleRate : 0;
        }
        // A zero duration (empty buffer or failed parse) skips smoothing and leaves expectedUs
        // unchanged.
        if (pendingDurationUs <= 0) {
            return super.handleBuffer(buffer, presentationTimeUs, encodedAccessUnitCount);
        }

        long toWrite = presentationTimeUs;
        boolean hardResync = false;
        // The first packet after configure, flush, discontinuity or reset has no reference and is
        // written at its raw PTS.
        if (expectedUs != Long.MIN_VALUE) {
            // For example, with 1000000 expected: a PTS of 1200000 is 200 ms off and is written at
            // 1000000; a PTS of 5000000 is 4 s off and is kept as is; a PTS of 1100000 is kept as
            // is.
            long drift = Math.abs(presentationTimeUs - expectedUs);
            if (drift > HARD_RESYNC_US) {
                // Saut de flux / dérive trop forte : recalage au PTS brut.
                toWrite = presentationTimeUs;
                hardResync = true;
            } else if (drift > SMOOTH_THRESHOLD_US) {
                // Écart modéré : le paquet est écrit à la position attendue, à la suite du précédent.
                toWrite = expectedUs;
            }
        }

        // If the buffer is rejected, the cached duration and expectedUs stay unchanged and the
        // same call is retried.
        boolean accepted = super.handleBuffer(buffer, toWrite, encodedAccessUnitCount);
        if (accepted) {
            if (hardResync) {
                log.invoke("direct : recalage audio accept\u00e9 ("
                        + (presentationTimeUs - expectedUs) / 1000 + " ms)");
            }
            // delta is non-zero only when the packet was moved to the expected position; the log
            // fires on the first move and every 100th.
            long delta = presentationTimeUs - toWrite;
            if (Math.abs(delta) > SMOOTH_THRESHOLD_US) {
                smoothed++;
                if (smoothed == 1 || smoothed % 100 == 0) {
                    log.invoke("direct : " + smoothed + " saut(s) audio liss\u00e9(s), écart actuel "
                            + delta / 1000 + " ms");
                }
            }
            // Position attendue du paquet suivant : fin de celui-ci, tel qu'il a été écrit.
            expectedUs = toWrite + pendingDurationUs;
            // Clearing the cache makes a reused buffer instance get its duration recomputed.
            pendingBuffer = null;
        }
        return accepted;
    }

    @Override
    public void handleDiscontinuity() {
        super.handleDiscontinuity();
        // After a discontinuity the next PTS is taken as is.
        expectedUs = Long.MIN_VALUE;
    }

    @Override
    public void reset() {
        super.reset();
        // After a reset the next PTS is taken as is.
        expectedUs = Long.MIN_VALUE;
    }
}
