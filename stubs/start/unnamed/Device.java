// Part of the start (the device under Robolectric): the decoders a phone has, the display modes a TV
// offers, ANDROID_ID, the app's signing certificate (stubs/start/signing.pem), the clock, and the
// surfaces that the compositor gives to SurfaceViews.
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

public final class Device {
    private static final Set<SurfaceHolder.Callback> shown = new HashSet<>();

    private Device() {}

    /**
     * Passthrough hardware decoders for AVC, HEVC and AAC; a TV's display modes at the current size;
     * a random ANDROID_ID; and the app's signing certificate.
     */
    public static void install() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Display.Mode cur = app.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY).getMode();
        float[] rates = {60f, 59.94f, 50f, 47.952f, 30f, 25f, 24f, 23.976f};
        Display.Mode[] modes = new Display.Mode[rates.length];
        for (int i = 0; i < rates.length; i++)
            modes[i] = new Display.Mode(cur.getModeId() + i, cur.getPhysicalWidth(), cur.getPhysicalHeight(), rates[i]);
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, modes);
        // A new random ANDROID_ID is made on every run, unlike a device, where the value stays the
        // same for the app across launches.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                String.format("%016x", new SecureRandom().nextLong()));
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        try (InputStream pem = new FileInputStream("stubs/start/signing.pem")) {
            shadowOf(info.signingInfo).setSignatures(new Signature[]{new Signature(
                    CertificateFactory.getInstance("X.509").generateCertificate(pem).getEncoded())});
        }
        MediaCodecUtil.clearDecoderInfoCache();
        shown.clear();
        decoder("c2.vendor.avc.decoder", "video/avc", 1920, 1080, CodecProfileLevel.AVCLevel52,
                CodecProfileLevel.AVCProfileBaseline, CodecProfileLevel.AVCProfileMain, CodecProfileLevel.AVCProfileHigh);
        decoder("c2.vendor.hevc.decoder", "video/hevc", 3840, 2160, CodecProfileLevel.HEVCMainTierLevel62,
                CodecProfileLevel.HEVCProfileMain, CodecProfileLevel.HEVCProfileMain10);
        decoder("c2.vendor.aac.decoder", "audio/mp4a-latm", 0, 0, 0);
    }

    private static void decoder(String name, String mime, int width, int height, int level, int... profiles) {
        boolean video = width > 0;
        MediaFormat caps = new MediaFormat();
        caps.setString(MediaFormat.KEY_MIME, mime);
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder builder =
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(caps);
        if (video) {
            caps.setInteger(MediaFormat.KEY_WIDTH, width);
            caps.setInteger(MediaFormat.KEY_HEIGHT, height);
            CodecProfileLevel[] levels = new CodecProfileLevel[profiles.length];
            for (int i = 0; i < levels.length; i++) {
                levels[i] = new CodecProfileLevel();
                levels[i].profile = profiles[i];
                levels[i].level = level;
            }
            builder.setProfileLevels(levels).setColorFormats(new int[]{CodecCapabilities.COLOR_FormatYUV420Flexible});
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsVendor(true)
                .setIsHardwareAccelerated(true).setCapabilities(builder.build()).build());
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(200_000, 200_000,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    int channels = 2;

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    }

                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        if (video) {
                            // Video input is copied to the output unchanged, unlike a hardware
                            // decoder, which decodes it into frames.
                            out.put(in);
                        } else if (in.hasRemaining()) {
                            // An AAC access unit decodes to 1024 frames of 16-bit PCM (silence here).
                            in.position(in.limit());
                            out.put(new byte[1024 * 2 * channels]);
                        }
                    }
                }));
    }

    /** Lets ms pass on the main looper's clock and, for the player's thread, in real time. */
    public static void pass(long ms) throws InterruptedException {
        for (long done = 0; done < ms; done += 10) step(10);
    }

    /** Lets time pass, 10 ms of the main looper's clock at a time, until condition holds. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 3000) throw new AssertionError("timed out");
            step(1);
        }
    }

    private static void step(long realMs) throws InterruptedException {
        Thread.sleep(realMs);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** A holder whose surface is valid, as the compositor hands one to a SurfaceView. */
    public static SurfaceHolder holderWithSurface() {
        Surface surface = new Surface(new SurfaceTexture(0));
        return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("getSurface") ? surface : null);
    }

    /** Tells each SurfaceView callback in view's tree, once, that its surface was created. */
    public static void showSurfaces(View view) {
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) showSurfaces(((ViewGroup) view).getChildAt(i));
        if (view instanceof SurfaceView)
            for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())
                if (shown.add(callback)) callback.surfaceCreated(holderWithSurface());
    }
}
