package com.lorroza.lorroza;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

import io.github.anilbeesetti.nextlib.media3ext.ffdecoder.NextRenderersFactory;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Fabrique de renderers nextlib. Pour un média en direct, le sink audio est enveloppé dans
 * {@link ContinuousAudioSink} et le renderer vidéo MediaCodec est remplacé par
 * {@link LenientVideoRenderer}. Sinon, comportement nextlib d'origine.
 */
public final class VyperRenderersFactory extends NextRenderersFactory {

    // Vrai pour un média en direct : active le lissage audio et le renderer vidéo indulgent.
    private final boolean live;
    private final Function1<String, Unit> log;

    public VyperRenderersFactory(Context context, boolean live) {
        // The default callback discards every log message.
        this(context, live, s -> Unit.INSTANCE);
    }

    public VyperRenderersFactory(Context context, boolean live, Function1<String, Unit> log) {
        super(context);
        this.live = live;
        this.log = log;
    }

    @Nullable
    @Override
    public AudioSink buildAudioSink(Context context, boolean enableFloatOutput, boolean enableAudioTrackPlaybackParams) {
        AudioSink sink = super.buildAudioSink(context, enableFloatOutput, enableAudioTrackPlaybackParams);
        // A null sink stays null; only live media get the smoothing wrapper.
        return sink == null ? null : (live ? new ContinuousAudioSink(sink, log) : sink);
    }

    @Override
    public void buildVideoRenderers(Context context, int extensionRendererMode, MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback, Handler eventHandler, VideoRendererEventListener eventListener, long allowedVideoJoiningTimeMs, ArrayList<Renderer> out) {
        super.buildVideoRenderers(context, extensionRendererMode, mediaCodecSelector, enableDecoderFallback, eventHandler, eventListener, allowedVideoJoiningTimeMs, out);
        // En direct uniquement : remplace le renderer MediaCodec d'origine par le renderer indulgent (même configuration).
        if (!live) return;
        int idx = -1;
        for (int i = 0; i < out.size(); i++) {
            // Exact class equality, so subclasses of MediaCodecVideoRenderer are left in place;
            // only the first exact match is replaced.
            if (out.get(i).getClass().equals(MediaCodecVideoRenderer.class)) { idx = i; break; }
        }
        // Without such a renderer the list is left unchanged.
        if (idx < 0) return;
        // The replacement is rebuilt with the same parameters the factory received, so codec
        // selection, fallback and events behave as before; only the late-frame decisions differ.
        LenientVideoRenderer lenient = new LenientVideoRenderer(
                new MediaCodecVideoRenderer.Builder(context)
                        .setCodecAdapterFactory(getCodecAdapterFactory())
                        .setMediaCodecSelector(mediaCodecSelector)
                        .setAllowedJoiningTimeMs(allowedVideoJoiningTimeMs)
                        .setEnableDecoderFallback(enableDecoderFallback)
                        .setEventHandler(eventHandler)
                        .setEventListener(eventListener)
                        .setMaxDroppedFramesToNotify(50));
        // Replacing at the same index preserves the renderer order.
        out.set(idx, lenient);
    }
}
