/*
 * Drives the app's cast channel from the Dart side under Robolectric and checks both the answers
 * and the calls the app pushes back. Each test sends "init" first so the bridge registers its
 * session listener. It then moves the session manager by hand and reads the "session" and "status"
 * calls that result. The RemoteMediaClient of the started session holds the media and status the
 * bridge handed over, so the load and playback tests compare those fields directly.
 */
package com.lorroza.lorroza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import androidx.mediarouter.app.MediaRouteChooserDialog;
import androidx.mediarouter.app.MediaRouteControllerDialog;
import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public final class CastBridgeTest {
    private static final String CAST = "lorroza/cast";
    /**
     * Prefix of the keys under which the media metadata extras keep title and subtitle.
     */
    private static final String META = "com.google.android.gms.cast.metadata.";
    private final Dart dart = new Dart();

    /**
     * The session manager of the activity's CastContext. Its listeners list and its startSession,
     * endCurrentSession and loseConnection methods let the tests move the session without a
     * device.
     */
    private SessionManager sessionManager() {
        return CastContext.getInstance(dart.activity).sessionManager;
    }

    /** Calls method on the cast channel and checks that it answers success. */
    private Object ok(String method, Object arguments) {
        Object value = dart.call(CAST, method, arguments);
        // On failure the assertion shows dart.message, because an error answer puts its text
        // there.
        assertEquals(dart.message, "success", dart.kind);
        return value;
    }

    /**
     * Arguments of the newest call the app made with this method; throws if there was none.
     */
    private Object last(String method) {
        List<Object> calls = dart.calls(CAST, method);
        return calls.get(calls.size() - 1);
    }

    private static Map<String, Object> session(boolean connected, String device, boolean failed) {
        return Dart.map("connected", connected, "device", device, "failed", failed);
    }

    private static Map<String, Object> status(String state, String idle, long pos) {
        return Dart.map("state", state, "idle", idle, "pos", pos, "dur", 0L);
    }

    @Test
    public void initRegistersListenerAndAttachesConnectedSession() {
        // The session exists before init, so init itself must report it: exactly one "session"
        // call, with no listener event involved.
        sessionManager().startSession(new CastDevice("Salon"));
        assertEquals(true, ok("init", null));
        assertEquals(1, sessionManager().listeners.size());
        assertEquals(List.of(session(true, "Salon", false)), dart.calls(CAST, "session"));
    }

    @Test
    public void initWithoutOptionsProviderAnswersFalse() {
        // Dropping the options-provider meta-data makes init answer false, still as a success and
        // not as an error.
        shadowOf(dart.activity.getPackageManager()).getInternalMutablePackageInfo(dart.activity.getPackageName())
                .applicationInfo.metaData.remove("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");
        assertEquals(false, ok("init", null));
    }

    @Test
    public void stateReportsSessionAsItStands() {
        ok("init", null);
        // The state answer carries no failed key, unlike the session events.
        assertEquals(Dart.map("connected", false, "device", ""), ok("state", null));
        sessionManager().startSession(new CastDevice("Salon"));
        assertEquals(Dart.map("connected", true, "device", "Salon"), ok("state", null));
    }

    @Test
    public void sessionEventsReachDart() {
        ok("init", null);
        CastSession s = sessionManager().startSession(new CastDevice("Salon"));
        sessionManager().endCurrentSession(false);
        SessionManagerListener<CastSession> listener = sessionManager().listeners.get(0);
        // The listener callbacks are invoked directly. A resume counts as connected and a failed
        // resume as a plain disconnect. Only a failed start sets failed to true, and the error
        // code 7 never appears in the event.
        listener.onSessionResumed(s, false);
        listener.onSessionResumeFailed(s, 7);
        listener.onSessionStartFailed(s, 7);
        assertEquals(List.of(session(true, "Salon", false), session(false, "", false), session(true, "Salon", false),
                session(false, "", false), session(false, "", true)), dart.calls(CAST, "session"));
    }

    @Test
    public void loadHandsMediaToReceiver() {
        ok("init", null);
        // Without a session, load answers the string no_session as a success value.
        assertEquals("no_session", ok("load", null));
        RemoteMediaClient receiver = sessionManager().startSession(new CastDevice("Salon")).mediaClient;

        // Live load gives stream type 2, the default content type video/mp4 and position 0 despite
        // start 90000. The empty subtitle is left out and the image without a scheme is not added.
        assertNull(ok("load", Dart.map("url", "http://tv/live.m3u8", "title", "News", "subtitle", "",
                "image", "tv/news.png", "live", true, "start", 90000)));
        MediaInfo live = receiver.media;
        assertEquals(List.of("http://tv/live.m3u8", 2, "video/mp4", 0L),
                List.of(live.url, live.streamType, live.contentType, receiver.getPosition()));
        assertEquals("News", live.metadata.extras.getString(META + "TITLE"));
        assertFalse(live.metadata.extras.containsKey(META + "SUBTITLE"));
        assertTrue(live.metadata.images.isEmpty());

        // A non-live load with a mime gives stream type 1, that content type and start 90000 as
        // the position. The missing title is stored as an empty string and the https image is
        // kept.
        assertNull(ok("load", Dart.map("url", "http://tv/film.mkv", "subtitle", "Part 1",
                "image", "https://tv/film.jpg", "mime", "video/x-matroska", "start", 90000)));
        MediaInfo film = receiver.media;
        assertEquals(List.of(1, "video/x-matroska", 90000L, "", "Part 1", "https://tv/film.jpg"),
                List.of(film.streamType, film.contentType, receiver.getPosition(),
                        film.metadata.extras.getString(META + "TITLE"), film.metadata.extras.getString(META + "SUBTITLE"),
                        film.metadata.images.get(0).url.toString()));

        // After a lost connection, load answers load_failed_ followed by the receiver's status
        // code, again as a success value.
        sessionManager().loseConnection();
        assertEquals("load_failed_2100", ok("load", Dart.map("url", "http://tv/film.mkv")));
    }

    @Test
    public void playbackCommandsDriveReceiver() {
        ok("init", null);
        RemoteMediaClient receiver = sessionManager().startSession(new CastDevice("Salon")).mediaClient;
        ok("load", Dart.map("url", "http://tv/film.mp4", "start", 1000));
        assertEquals(status("playing", "", 1000), last("status"));
        // Two seconds of main-looper time while playing move the position reported at pause from
        // 1000 to 3000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ok("pause", null);
        assertEquals(status("paused", "", 3000), last("status"));
        // A seek while paused keeps the paused state and reports the new position at once.
        ok("seek", Dart.map("ms", 60000));
        assertEquals(status("paused", "", 60000), last("status"));
        ok("play", null);
        assertEquals(status("playing", "", 60000), last("status"));
        ok("stop", null);
        // Stop reports idle with reason canceled, which the receiver holds as playerState 1 and
        // idleReason 2.
        assertEquals(status("idle", "canceled", 60000), last("status"));
        assertEquals(List.of(1, 2), List.of(receiver.getMediaStatus().playerState, receiver.getMediaStatus().idleReason));
    }

    @Test
    public void disconnectEndsSession() {
        ok("init", null);
        sessionManager().startSession(new CastDevice("Salon"));
        assertNull(ok("disconnect", null));
        // Disconnect ends the session itself, and the listener then reports it as disconnected.
        assertNull(sessionManager().getCurrentCastSession());
        assertEquals(session(false, "", false), last("session"));
    }

    @Test
    public void pickOpensChooserWithoutSessionAndControllerWithOne() {
        ok("init", null);
        ok("pick", null);
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The chooser is showing and filters on the Cast category with the same receiver id that
        // CastOptionsProvider returns.
        assertTrue(chooser.isShowing());
        assertEquals(new MediaRouteSelector(List.of("com.google.android.gms.cast.CATEGORY_CAST/CC1AD845")),
                ((MediaRouteChooserDialog) chooser).routeSelector);
        sessionManager().startSession(new CastDevice("Salon"));
        ok("pick", null);
        // Once a session is connected, pick shows the controller dialog instead of the chooser.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MediaRouteControllerDialog);
    }

    @Test
    public void optionsNameReceiverAndNotificationTarget() {
        CastOptions options = new CastOptionsProvider().getCastOptions(dart.activity);
        assertEquals("CC1AD845", options.receiverApplicationId);
        assertEquals(MainActivity.class.getName(), options.castMediaOptions.notificationOptions.targetActivityClassName);
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        // A method the bridge does not know answers notImplemented, not an error.
        dart.call(CAST, "rewind", null);
        assertEquals("notImplemented", dart.kind);
    }
}
