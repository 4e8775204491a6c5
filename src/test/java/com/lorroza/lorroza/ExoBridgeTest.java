/*
 * Exercises the player bridge end to end. A loopback HTTP server serves a sample MP4, and the test
 * sends commands on lorroza/exo. Through Device.until it then waits for the typed maps the app
 * streams on lorroza/exo/events. Each test first subscribes to the event channel, then creates a
 * player whose id the later calls name. Platform views of type lorroza/exo_view tie surfaces to a
 * player id, and surface callbacks are fired by hand to check how playback survives losing or
 * swapping them.
 */
package com.lorroza.lorroza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.Device;

@RunWith(RobolectricTestRunner.class)
public class ExoBridgeTest {
    private static final String EXO = "lorroza/exo";
    private final Dart dart = new Dart();
    /**
     * Written from the server's worker threads, hence a copy-on-write list.
     */
    private final List<String> agents = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String url;

    @Before
    public void serveMedia() throws Exception {
        Device.install();
        byte[] media = getClass().getResourceAsStream("/media/sample.mp4").readAllBytes();
        // Port 0 takes any free port on the loopback address, and url reads the real port back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            agents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
            boolean found = exchange.getRequestURI().getPath().equals("/sample.mp4");
            // Only the exact /sample.mp4 path gets 200 with the full length. Anything else gets
            // 404 and, with length -1, no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? media.length : -1);
            // Closing the exchange in try-with-resources ends each response; write errors are
            // dropped.
            try (exchange) { if (found) exchange.getResponseBody().write(media); } catch (Exception ignored) {}
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/sample.mp4";
        // Subscribing first makes the app stream events before any player exists.
        dart.call("lorroza/exo/events", "listen", null);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> events(String type) {
        List<Map<String, Object>> out = new ArrayList<>();
        // Iterates over a copy of received so that messages added during the loop do not disturb
        // it. Every message on the event channel is read as a map with a type key.
        for (Object[] m : new ArrayList<>(dart.received))
            if (m[0].equals("lorroza/exo/events") && type.equals(((Map<?, ?>) m[1]).get("type"))) out.add((Map<String, Object>) m[1]);
        return out;
    }

    private Map<String, Object> last(String type) {
        List<Map<String, Object>> list = events(type);
        // An empty map lets callers use get or getOrDefault before any event of that type has
        // arrived.
        return list.isEmpty() ? Map.of() : list.get(list.size() - 1);
    }

    private long logged(String start) {
        // Runs posted work first so that log events sent through the main looper are counted.
        shadowOf(Looper.getMainLooper()).idle();
        return events("log").stream().filter(e -> ((String) e.get("msg")).startsWith(start)).count();
    }

    private Object exo(String method, Object... keysAndValues) {
        Object value = dart.call(EXO, method, Dart.map(keysAndValues));
        assertEquals(dart.message, "success", dart.kind);
        return value;
    }

    private long position() throws Exception {
        int seen = events("position").size();
        // Waits for a position event newer than those already seen, so a stale tick is never
        // returned.
        Device.until(() -> events("position").size() > seen);
        return (Long) last("position").get("pos");
    }

    private void open(int id, String ua, long start, boolean live, String lang) throws Exception {
        exo("open", "id", id, "url", url, "ua", ua, "start", start, "live", live, "lang", lang);
        // Returns only once a state event reports playing.
        Device.until(() -> last("state").get("playing") == Boolean.TRUE);
    }

    private void view(String method, int viewId, int playerId) {
        dart.call("flutter/platform_views", method, Dart.map("id", viewId, "viewType", "lorroza/exo_view",
                "params", Dart.map("id", playerId)));
    }

    private SurfaceHolder.Callback callback(int viewId) {
        // The view id is used as the child index in the content view, so views must be created in
        // id order.
        SurfaceView view = (SurfaceView) ((ViewGroup) dart.activity.findViewById(android.R.id.content)).getChildAt(viewId);
        return shadowOf(view).getFakeSurfaceHolder().getCallbacks().iterator().next();
    }

    @Test
    public void createGivesIdsThatAreNeverReusedAndUnknownIdsSucceed() throws Exception {
        // Ids count up from 1, and the disposed id 2 is not handed out again.
        assertEquals(1, exo("create", "buffer", "small"));
        assertEquals(2, exo("create", "live", true));
        exo("dispose", "id", 2);
        assertEquals(3, exo("create"));
        // A command on an unknown id still succeeds, and the next position tick reports dur 0.
        exo("play", "id", 9);
        position();
        assertEquals(0L, last("position").get("dur"));
        dart.call(EXO, "nothing", null);
        assertEquals("notImplemented", dart.kind);
    }

    @Test
    public void openPlaysOverHttpWithTracksCuesAndInfo() throws Exception {
        view("create", 0, 1);
        assertEquals(1, exo("create"));
        Device.showSurfaces(dart.activity.getWindow().getDecorView());
        // With the language list xx,fr no track matches xx, so the French track becomes the active
        // audio and no subtitle is active.
        open(1, "", 0, false, "xx,fr");
        assertEquals(3, last("state").get("state"));
        Device.until(() -> !events("frame").isEmpty());
        assertEquals(Map.of("w", 160, "h", 90, "fps", 25.0, "id", 1, "type", "size"), last("size"));
        assertTrue(events("tracks").size() > 0);
        // An empty ua falls back to VyperPlayer/1.0 on the request.
        assertEquals("VyperPlayer/1.0", agents.get(0));

        Map<?, ?> tracks = (Map<?, ?>) exo("tracks", "id", 1);
        List<?> audio = (List<?>) tracks.get("audio");
        Map<?, ?> fr = (Map<?, ?>) audio.get(0), en = (Map<?, ?>) audio.get(1);
        Map<?, ?> sub = (Map<?, ?>) ((List<?>) tracks.get("subs")).get(0);
        assertEquals(List.of("fr", "mp4a-latm", 1, true), List.of(fr.get("lang"), fr.get("codec"), fr.get("ch"), fr.get("supported")));
        assertEquals(List.of("en", "x-quicktime-tx3g"), List.of(en.get("lang"), sub.get("codec")));
        assertEquals(List.of(fr.get("id"), "no"), active());
        String info = (String) exo("info", "id", 1);
        assertTrue(info, info.matches("avc mp4a-latm 1ch 44k mp4a.40.2 adec=\\d+ drop=\\d+"));
        position();
        Map<?, ?> tick = last("position");
        // State 3 is ExoPlayer's STATE_READY.
        assertEquals(List.of(true, 3), List.of(tick.get("playing"), tick.get("state")));
        assertTrue((Long) tick.get("dur") > 3000 && (Long) tick.get("buf") >= (Long) tick.get("pos"));

        exo("setTrack", "id", 1, "kind", "text", "track", sub.get("id"));
        exo("setTrack", "id", 1, "kind", "audio", "track", en.get("id"));
        // Selecting the text track makes cues arrive; track changes apply asynchronously, hence
        // the waits.
        Device.until(() -> !"".equals(last("cues").getOrDefault("text", "")));
        assertTrue(last("cues").get("text").toString().matches("Hello subtitle one|Second cue here"));
        Device.until(() -> active().equals(List.of(en.get("id"), sub.get("id"))));
        exo("setTrack", "id", 1, "kind", "text", "track", "no");
        Device.until(() -> active().equals(List.of(en.get("id"), "no")));
        // A track id that matches no track gets an error whose code is exo.
        dart.call(EXO, "setTrack", Dart.map("id", 1, "kind", "audio", "track", "1-2"));
        assertEquals("exo", dart.value);
    }

    private List<?> active() {
        Map<?, ?> tracks = (Map<?, ?>) exo("tracks", "id", 1);
        return List.of(tracks.get("activeAudio"), tracks.get("activeSub"));
    }

    @Test
    public void commandsActOnThePlayerUntilItIsDisposed() throws Exception {
        exo("create");
        open(1, "Agent/2", 2000, false, "");
        assertEquals("Agent/2", agents.get(0));
        // start 2000 makes playback begin at or after 2000 ms.
        assertTrue(position() >= 2000);
        exo("pause", "id", 1);
        Device.until(() -> last("state").get("playing") == Boolean.FALSE);
        long paused = position();
        // Two successive ticks while paused give the same position.
        assertEquals(paused, position());
        exo("seek", "id", 1, "ms", 500);
        exo("volume", "id", 1, "v", 0.5);
        exo("play", "id", 1);
        Device.until(() -> last("state").get("playing") == Boolean.TRUE);
        long resumed = position();
        // The seek to 500 made while paused holds after play: the resumed position lies between
        // 500 and the paused one.
        assertTrue(resumed >= 500 && resumed < paused);
        exo("stop", "id", 1);
        // State 1 is STATE_IDLE, reached after stop.
        Device.until(() -> last("state").get("state").equals(1));
        exo("dispose", "id", 1);
        int ticks = events("position").size();
        Device.pass(1000);
        // After dispose no tick arrives within 1000 ms, and later calls on id 1 answer empty
        // results instead of errors.
        assertEquals(ticks, events("position").size());
        assertEquals("", exo("info", "id", 1));
        exo("open", "id", 1, "url", url);
        assertEquals(Map.of("audio", List.of(), "subs", List.of()), exo("tracks", "id", 1));
    }

    @Test
    public void failingUrlIsReportedAsAnErrorEvent() throws Exception {
        exo("create");
        url += ".missing";
        exo("open", "id", 1, "url", url);
        Device.until(() -> !events("error").isEmpty());
        // The server's 404 surfaces as this error code, with the status inside its cause.
        assertEquals("ERROR_CODE_IO_BAD_HTTP_STATUS", last("error").get("code"));
        assertTrue(last("error").get("cause").toString().contains("404"));
    }

    @Test
    public void surfaceLossAndChangeRestartThePlayerWhereItWas() throws Exception {
        exo("create");
        view("create", 0, 1);
        // The view was created before any surface existed, so the first attach reports an invalid
        // surface for one view.
        assertEquals(1, logged("surface attach\u00e9e (valide=false, vues=1)"));
        callback(0).surfaceCreated(Device.holderWithSurface());
        open(1, "", 0, false, "");
        Device.until(() -> (Long) last("position").getOrDefault("pos", 0L) > 1000);
        // Losing the surface brings the player to state 1, and its last position is kept as the
        // resume point.
        callback(0).surfaceDestroyed(Device.holderWithSurface());
        Device.until(() -> last("state").get("state").equals(1));
        long lost = (Long) last("position").get("pos");
        // A new surface after a loss is logged as a return, and playback restarts at or past the
        // lost position.
        callback(0).surfaceCreated(Device.holderWithSurface());
        assertEquals(1, logged("surface revenue"));
        Device.until(() -> last("state").get("playing") == Boolean.TRUE);
        assertTrue(position() >= lost);
        // A surfaceCreated while a surface is already valid counts as a hot change and also
        // resumes playback.
        callback(0).surfaceCreated(Device.holderWithSurface());
        assertEquals(1, logged("surface chang\u00e9e \u00e0 chaud"));
        Device.until(() -> last("state").get("playing") == Boolean.TRUE);
        assertTrue(position() >= lost);

        view("create", 1, 1);
        view("create", 2, 1);
        long attached = logged("surface attach");
        // Removing one of three views logs two remaining and attaches another view, which adds one
        // more attach line.
        view("dispose", 2, 1);
        assertEquals(1, logged("surface retir\u00e9e (vues restantes=2)"));
        assertEquals(attached + 1, logged("surface attach"));
        // The remaining view's surface produces a second return log.
        callback(1).surfaceCreated(Device.holderWithSurface());
        assertEquals(2, logged("surface revenue"));
    }

    @Test
    public void liveUsesTheSmoothingSinkAndAWatchThatDisposeAndNonLiveOpenCancel() throws Exception {
        exo("create", "live", true);
        open(1, "", 0, true, "");
        Device.until(() -> logged("direct : lissage audio actif") == 1);
        // A live open schedules a watch more than a second ahead. A non-live open or dispose
        // cancels it, leaving only the 500 ms ticker.
        assertTrue(scheduledAhead() > 1000);
        open(1, "", 0, false, "");
        assertTrue(scheduledAhead() <= 500);
        open(1, "", 0, true, "");
        assertTrue(scheduledAhead() > 1000);
        exo("dispose", "id", 1);
        assertTrue(scheduledAhead() <= 500);
    }

    /** How far ahead the main looper's last task is due: the ticker's 500 ms, or the live watch. */
    private static long scheduledAhead() {
        return shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }
}
