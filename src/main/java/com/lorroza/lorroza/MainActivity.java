package com.lorroza.lorroza;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.Locale;

import kotlin.collections.ArraysKt;

/** Activité Flutter : enregistre les bridges Cast et ExoPlayer et les canaux natifs de l'appli. */
public final class MainActivity extends FlutterActivity {
    private ExoBridge exo;

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();

        new CastBridge(this, messenger);

        // Lecteur ExoPlayer (androidx.media3), relié au registre des vues de plateforme.
        exo = new ExoBridge(this, messenger, flutterEngine.getPlatformViewsController().getRegistry());

        // MAJ in-app : dossier de cache pour l'APK téléchargé + déclenchement de l'installation (FileProvider)
        new MethodChannel(messenger, "lorroza/updater").setMethodCallHandler((call, result) -> {
            if ("cacheDir".equals(call.method)) {
                result.success(getCacheDir().getAbsolutePath());
            } else if ("install".equals(call.method)) {
                String path = call.argument("path");
                // A missing path becomes an empty string, which fails the exists check and returns
                // "error".
                result.success(installApk(path == null ? "" : path));
            } else {
                result.notImplemented();
            }
        });

        // Capacités écran/décodeur et journaux.
        new MethodChannel(messenger, "lorroza/display").setMethodCallHandler((call, result) -> {
            // A null method name falls through to notImplemented.
            switch (call.method != null ? call.method : "") {
                case "maxVideoWidth":
                    // Largeur max décodable en AVC/HEVC par les décodeurs non logiciels (0 = inconnue).
                    result.success(maxVideoWidth());
                    break;
                case "matchFrameRate": {
                    // Cadence de la vidéo (fps) ; <= 0 rend le choix du mode d'affichage. Retourne le Hz retenu.
                    Double fps = call.argument("fps");
                    // A missing fps counts as 0, which hands the display mode choice back to the
                    // system.
                    result.success(matchFrameRate(fps == null ? 0 : fps));
                    break;
                }
                case "logcat":
                    // Derniers logs ExoPlayer/décodeur de l'appli (logcat)
                    result.success(readLogcat());
                    break;
                default:
                    result.notImplemented();
            }
        });

        // Intégrité : empreinte SHA-256 du certificat de signature et ANDROID_ID, transmis au Dart.
        new MethodChannel(messenger, "lorroza/integrity").setMethodCallHandler((call, result) -> {
            switch (call.method != null ? call.method : "") {
                case "certSha256":
                    result.success(certSha256());
                    break;
                case "androidId": {
                    String androidId = "";
                    try {
                        String value = Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        if (value != null) androidId = value;
                    } catch (Exception ignored) {
                        // ANDROID_ID illisible : chaîne vide
                    }
                    result.success(androidId);
                    break;
                }
                default:
                    result.notImplemented();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops ExoBridge's position ticker and releases its players with the activity.
        if (exo != null) exo.release();
        super.onDestroy();
    }

    /**
     * Largeur max (px) supportée par les décodeurs AVC/HEVC selon MediaCodecList, hors décodeurs
     * dont le nom contient "google", "sw" ou "ffmpeg". 0 = impossible à déterminer.
     */
    private int maxVideoWidth() {
        try {
            int max = 0;
            for (MediaCodecInfo ci : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (ci.isEncoder()) continue;
                String name = ci.getName().toLowerCase(Locale.ROOT);
                // Exclut les décodeurs logiciels repérés par leur nom.
                if (name.contains("google") || name.contains("sw") || name.contains("ffmpeg")) continue;
                for (String type : ci.getSupportedTypes()) {
                    if (!"video/avc".equals(type) && !"video/hevc".equals(type)) continue;
                    MediaCodecInfo.VideoCapabilities vc = ci.getCapabilitiesForType(type).getVideoCapabilities();
                    if (vc == null) continue;
                    android.util.Range<Integer> r = vc.getSupportedWidths();
                    Integer up = (r != null) ? r.getUpper() : null;
                    // A missing upper bound counts as 0 and never raises the maximum.
                    int w = up != null ? up : 0;
                    if (w > max) max = w;
                }
            }
            // The maximum is taken over both AVC and HEVC; it is 0 if no decoder qualifies or on
            // any exception.
            return max;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Dernières lignes de logcat (600 au plus) : ne garde que les lignes liées à ExoPlayer, FFmpeg,
     * MediaCodec/OMX/Codec2 et aux erreurs, tronquées à 300 caractères.
     */
    private String readLogcat() {
        try {
            // -d dumps the buffer and exits, -t 600 keeps the last 600 lines, and -v time adds
            // timestamps.
            Process p = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-t", "600", "-v", "time"});
            StringBuilder out = new StringBuilder();
            try (java.io.BufferedReader br = new java.io.BufferedReader(
                    new java.io.InputStreamReader(p.getInputStream()), 8192)) {
                String l;
                while ((l = br.readLine()) != null) {
                    String ll = l.toLowerCase(Locale.ROOT);
                    if (ll.contains("exo") || ll.contains("ffmpeg") || ll.contains("mediacodec") || ll.contains("omx") || ll.contains("codec2")
                            || ll.contains("fatal") || ll.contains("exception")) {
                        // Each kept line is truncated to 300 characters.
                        out.append(l, 0, Math.min(300, l.length())).append('\n');
                    }
                }
            }
            p.destroy();
            return out.toString();
        } catch (Exception e) {
            return "logcat indisponible: " + e;
        }
    }

    private String certSha256() {
        try {
            android.content.pm.PackageManager pm = getPackageManager();
            android.content.pm.Signature[] sigs;
            if (Build.VERSION.SDK_INT >= 28) {
                android.content.pm.SigningInfo si =
                        pm.getPackageInfo(getPackageName(), android.content.pm.PackageManager.GET_SIGNING_CERTIFICATES)
                                .signingInfo;
                if (si == null) return "";
                // With several signers the APK contents signers are used; otherwise the
                // certificate history is used. Only sigs[0] is hashed.
                sigs = si.hasMultipleSigners() ? si.getApkContentsSigners() : si.getSigningCertificateHistory();
            } else {
                sigs = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            }
            // Missing signing information yields an empty string, as does any exception.
            if (sigs == null || sigs.length == 0) return "";
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest(sigs[0].toByteArray());
            // Each digest byte becomes two lowercase hex digits.
            return ArraysKt.joinToString(digest, "", "", "", -1, "...", e -> String.format("%02x", e));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Installe l'APK téléchargé par le Dart via l'installeur système. Le FileProvider
     * ("<appId>.vpfiles") expose le fichier à l'installeur. Depuis Android 8, si l'appli n'a pas le
     * droit d'installer des paquets, on ouvre la page « sources inconnues » de CETTE appli.
     */
    private String installApk(String path) {
        try {
            java.io.File f = new java.io.File(path);
            if (!f.exists()) return "error";
            // From API 26 installing requires per-app permission. This opens that app's settings
            // page and returns "need_permission", so the install must be requested again
            // afterwards.
            if (Build.VERSION.SDK_INT >= 26 && !getPackageManager().canRequestPackageInstalls()) {
                try {
                    startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + getPackageName())));
                    return "need_permission";
                } catch (Exception ignored) {
                    return "need_permission_manual";
                }
            }
            // The authority must match the declared provider; otherwise getUriForFile throws and
            // "error" is returned.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".vpfiles", f);
            Intent i = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(i);
            return "ok";
        } catch (Exception e) {
            return "error";
        }
    }

    /**
     * Cadence de la vidéo (fps) : parmi les modes de même résolution dont la fréquence est un multiple
     * entier du fps (tolérance 0,01), choisit la plus basse fréquence, en écartant autant que possible
     * celles sous 47 Hz, et la demande via preferredDisplayModeId. Renvoie le Hz retenu (0 si aucun).
     * fps <= 0 : rend le choix (preferredDisplayModeId à 0).
     */
    private double matchFrameRate(double fps) {
        try {
            // getDisplay() on the Activity requires API 30; before that the WindowManager's
            // default display is used.
            Display d = (Build.VERSION.SDK_INT >= 30 && getDisplay() != null) ? getDisplay() : getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams wa = getWindow().getAttributes();
            if (fps <= 0) {
                // The window attributes are written only when they actually change.
                if (wa.preferredDisplayModeId != 0) {
                    wa.preferredDisplayModeId = 0;
                    getWindow().setAttributes(wa);
                }
                return 0;
            }
            Display.Mode cur = d.getMode();
            Display.Mode[] modes = d.getSupportedModes();
            java.util.ArrayList<Display.Mode> sameRes = new java.util.ArrayList<>();
            for (Display.Mode m : modes)
                if (m.getPhysicalWidth() == cur.getPhysicalWidth() && m.getPhysicalHeight() == cur.getPhysicalHeight()) sameRes.add(m);
            // Fréquences multiples entières du fps (tolérance 0,01 sur le rapport).
            java.util.ArrayList<Display.Mode> fit = new java.util.ArrayList<>();
            for (Display.Mode m : sameRes) {
                // For example, at 23.976 fps a 47.952 Hz mode gives a ratio of 2.000 and fits,
                // while 60 Hz gives 2.502 and is rejected.
                double ratio = m.getRefreshRate() / fps;
                long nearest = Math.round(ratio);
                if (nearest >= 1 && Math.abs(ratio - nearest) < 0.01) fit.add(m);
            }
            Display.Mode best = null;
            for (Display.Mode m : fit) {
                // Rates below 47 Hz get a 1000 penalty. At 24 fps, with 24, 48 and 120 Hz
                // available, 48 wins; 24 is chosen only if it is the sole fit.
                if (best == null
                        || (m.getRefreshRate() + (m.getRefreshRate() < 47f ? 1000.0 : 0.0))
                        < (best.getRefreshRate() + (best.getRefreshRate() < 47f ? 1000.0 : 0.0))) best = m;
            }
            if (best == null) return 0; // aucun mode compatible : garde le mode courant, rend 0
            // Nothing is requested if the best mode is already current or already requested.
            if (best.getModeId() != cur.getModeId() && wa.preferredDisplayModeId != best.getModeId()) {
                wa.preferredDisplayModeId = best.getModeId();
                getWindow().setAttributes(wa);
            }
            // The chosen rate is returned even when no change was requested.
            return best.getRefreshRate();
        } catch (Exception e) {
            return 0;
        }
    }
}
