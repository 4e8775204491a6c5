/*
 * Checks the smaller channels MainActivity serves besides the player and cast ones: updater,
 * display and integrity. Each test calls them through Dart and shapes the environment with
 * Robolectric shadows for the package manager, codec list, display modes, logcat and secure
 * settings.
 */
package com.lorroza.lorroza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;

import java.io.File;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Dart dart = new Dart();

    @Test
    public void updaterGivesCacheDirAndInstallsThroughTheProvider() throws Exception {
        assertEquals(dart.activity.getCacheDir().getAbsolutePath(), dart.call("lorroza/updater", "cacheDir", null));
        // A path with no file behind it answers the string error as a success value.
        assertEquals("error", dart.call("lorroza/updater", "install", Dart.map("path", "/nothing/here.apk")));
        File apk = new File(dart.activity.getCacheDir(), "update.apk");
        assertTrue(apk.createNewFile());

        shadowOf(dart.activity.getPackageManager()).setCanRequestPackageInstalls(false);
        // Without install permission the app answers need_permission and opens the unknown-sources
        // settings page for its own package.
        assertEquals("need_permission", dart.call("lorroza/updater", "install", Dart.map("path", apk.getPath())));
        Intent settings = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.lorroza.lorroza", settings.getDataString());

        shadowOf(dart.activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // With permission it opens the APK through its file provider, as a content URI under the
        // cache path, and grants read permission to the installer.
        assertEquals("ok", dart.call("lorroza/updater", "install", Dart.map("path", apk.getPath())));
        Intent view = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.lorroza.lorroza.vpfiles/cache/update.apk", view.getDataString());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags());
    }

    private static MediaCodecInfo codec(String name, String mime, int width, boolean encoder) {
        // Height is half the width; the tests read back only the width.
        MediaFormat format = MediaFormat.createVideoFormat(mime, width, width / 2);
        return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(encoder).setColorFormats(new int[]{0x7f420888}).build()).build();
    }

    @Test
    public void maxVideoWidthIsZeroWithoutQualifyingDecoders() {
        // With no decoder in the codec list the answer is 0.
        assertEquals(0, dart.call("lorroza/display", "maxVideoWidth", null));
    }

    @Test
    public void maxVideoWidthTakesHardwareAvcAndHevcDecodersOnly() {
        ShadowMediaCodecList.addCodec(codec("c2.vendor.avc.decoder", "video/avc", 1920, false));
        ShadowMediaCodecList.addCodec(codec("c2.vendor.hevc.decoder", "video/hevc", 2560, false));
        ShadowMediaCodecList.addCodec(codec("c2.vendor.vp9.decoder", "video/x-vnd.on2.vp9", 7680, false));
        ShadowMediaCodecList.addCodec(codec("c2.vendor.avc.encoder", "video/avc", 4096, true));
        ShadowMediaCodecList.addCodec(codec("OMX.google.h264.decoder", "video/avc", 4096, false));
        ShadowMediaCodecList.addCodec(codec("c2.android.hevc.sw.decoder", "video/hevc", 4096, false));
        ShadowMediaCodecList.addCodec(codec("c2.ffmpeg.avc.decoder", "video/avc", 4096, false));
        // Only the c2.vendor AVC and HEVC decoders count. VP9, the encoder and the google, sw and
        // ffmpeg decoders are skipped despite their larger widths, so HEVC at 2560 beats AVC at
        // 1920.
        assertEquals(2560, dart.call("lorroza/display", "maxVideoWidth", null));
    }

    private double match(double fps) {
        return ((Number) dart.call("lorroza/display", "matchFrameRate", Dart.map("fps", fps))).doubleValue();
    }

    @Test
    public void matchFrameRatePicksTheLowestWholeMultipleAtOrAbove47Hz() {
        Display.Mode cur = dart.activity.getDisplay().getMode();
        int w = cur.getPhysicalWidth(), h = cur.getPhysicalHeight();
        // Mode 5 offers 47.952 Hz but at another width, so only modes at the current resolution
        // compete.
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY,
                new Display.Mode(5, w + 1, h, 47.952f), new Display.Mode(cur.getModeId(), w, h, 60f),
                new Display.Mode(2, w, h, 47.952f), new Display.Mode(3, w, h, 24f), new Display.Mode(4, w, h, 50f));
        // 23.976 x 2 = 47.952 is the lowest multiple at or above 47 Hz, so mode 2 is chosen. Mode
        // 3 at 24 Hz is below 47 and is passed over.
        assertEquals(47.952, match(23.976), 0.001);
        assertEquals(2, dart.activity.getWindow().getAttributes().preferredDisplayModeId);
        assertEquals(50, match(25), 0.001);
        assertEquals(4, dart.activity.getWindow().getAttributes().preferredDisplayModeId);
        // 37 has no whole multiple among the modes, so the answer is 0 and the earlier preference
        // of 4 stays.
        assertEquals(0, match(37), 0.001);
        assertEquals(4, dart.activity.getWindow().getAttributes().preferredDisplayModeId);
        // A rate of 0 answers 0 and clears the preferred mode.
        assertEquals(0, match(0), 0.001);
        assertEquals(0, dart.activity.getWindow().getAttributes().preferredDisplayModeId);
        // 30 x 2 = 60 is met by the current mode itself, and the preferred mode id stays 0.
        assertEquals(60, match(30), 0.001);
        assertEquals(0, dart.activity.getWindow().getAttributes().preferredDisplayModeId);
    }

    @Test
    public void logcatKeepsPlayerAndErrorLinesCutTo300Characters() {
        // A marker unique to this run keeps lines from other tests out of the check.
        String marker = "m" + System.nanoTime();
        Log.i("ExoPlayerImpl", marker + " " + "x".repeat(400));
        Log.i("Other", marker + " unrelated line");
        Log.e("AndroidRuntime", marker + " FATAL EXCEPTION: main");
        StringBuilder kept = new StringBuilder();
        for (String line : ((String) dart.call("lorroza/display", "logcat", null)).split("\n")) {
            assertTrue(line.length() <= 300);
            if (line.contains(marker)) kept.append(line.substring(0, 2)).append(line.length() == 300 ? "+" : "");
        }
        // The ExoPlayerImpl line is kept and cut to exactly 300 characters, the line from Other is
        // dropped, and the AndroidRuntime error line is kept whole.
        assertEquals("I/+E/", kept.toString());
    }

    @Test
    public void integrityGivesSigningCertificateDigestAndAndroidId() throws Exception {
        // Both integrity answers are empty strings while the value is missing.
        assertEquals("", dart.call("lorroza/integrity", "androidId", null));
        Settings.Secure.putString(dart.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", dart.call("lorroza/integrity", "androidId", null));

        assertEquals("", dart.call("lorroza/integrity", "certSha256", null));
        Signature signature = new Signature(new byte[]{1, 2, (byte) 0xfe});
        SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(signingInfo).setSignatures(new Signature[]{signature});
        PackageInfo info = dart.activity.getPackageManager().getPackageInfo(dart.activity.getPackageName(), 0);
        info.signingInfo = signingInfo;
        shadowOf(dart.activity.getPackageManager()).installPackage(info);
        // The expected value is the lowercase hex of the SHA-256 of the signing certificate bytes,
        // two digits per byte.
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())) hex.append(String.format("%02x", b));
        assertEquals(hex.toString(), dart.call("lorroza/integrity", "certSha256", null));
    }

    @Test
    public void unknownMethodsAreNotImplemented() {
        for (String channel : new String[]{"lorroza/updater", "lorroza/display", "lorroza/integrity"}) {
            dart.call(channel, "nothing", null);
            assertEquals(channel, "notImplemented", dart.kind);
        }
    }
}
