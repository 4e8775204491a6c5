package com.lorroza.lorroza;

import androidx.media3.exoplayer.video.MediaCodecVideoRenderer;

/**
 * Rendu vidéo indulgent pour la lecture des flux directs : Media3 jette les cadres en retard, vide
 * les tampons jusqu'à l'image clé ou force le rendu selon ses propres seuils ; ici ces trois
 * décisions suivent des seuils fixes :
 *  - {@code shouldDropOutputBuffer} : cadre jeté au-delà de 150 ms de retard ;
 *  - {@code shouldDropBuffersToKeyframe} : tampons vidés au-delà de 1 s de retard ;
 *  - {@code shouldForceRenderOutputBuffer} : rendu forcé d'un cadre en retard de plus de 150 ms
 *    lorsque plus de 100 ms se sont écoulées depuis le dernier rendu.
 * Le dernier cadre n'est jamais jeté.
 */
public final class LenientVideoRenderer extends MediaCodecVideoRenderer {

    // Retard du cadre au-delà duquel la sortie est jetée (earlyUs < -seuil) : 150 ms.
    private static final long DROP_LATE_THRESHOLD_US = 150_000;
    // Retard du cadre au-delà duquel les tampons sont vidés jusqu'à l'image clé : 1 s.
    private static final long FLUSH_LATE_THRESHOLD_US = 1_000_000;

    public LenientVideoRenderer(MediaCodecVideoRenderer.Builder builder) {
        super(builder);
    }

    @Override
    public boolean shouldDropOutputBuffer(long earlyUs, long elapsedRealtimeUs, boolean isLastFrame) {
        // earlyUs is negative when the frame is late. At -200000 (200 ms late) the frame is
        // dropped; at -100000 it is still rendered. The last frame is never dropped.
        return earlyUs < -DROP_LATE_THRESHOLD_US && !isLastFrame;
    }

    @Override
    public boolean shouldDropBuffersToKeyframe(long earlyUs, long elapsedRealtimeUs, boolean isLastFrame) {
        // Emptying buffers to the keyframe needs more than 1 s of lateness, well beyond the drop
        // threshold.
        return earlyUs < -FLUSH_LATE_THRESHOLD_US && !isLastFrame;
    }

    @Override
    public boolean shouldForceRenderOutputBuffer(long earlyUs, long elapsedSinceLastRenderUs) {
        // A frame more than 150 ms late is forced to render only after more than 100 ms without
        // any render.
        return earlyUs < -DROP_LATE_THRESHOLD_US && elapsedSinceLastRenderUs > 100_000;
    }
}
