// Stand-in for nextlib's FFmpeg renderers factory (not served): media3's DefaultRenderersFactory,
// with no FFmpeg decoders.
package io.github.anilbeesetti.nextlib.media3ext.ffdecoder;

import android.content.Context;

import androidx.media3.exoplayer.DefaultRenderersFactory;

public class NextRenderersFactory extends DefaultRenderersFactory {
    public NextRenderersFactory(Context context) {
        super(context);
    }
}
