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
    private final List<String> agents = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String url;

    @Before
    public void serveMedia() throws Exception {
        Device.install();
        byte[] media = getClass().getResourceAsStream("/media/sample.mp4").readAllBytes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            agents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
            boolean found = exchange.getRequestURI().getPath().equals("/sample.mp4");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? media.length : -1);
            try (exchange) { if (found) exchange.getResponseBody().write(media); } catch (Exception ignored) {}
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/sample.mp4";
        dart.call("lorroza/exo/events", "listen", null);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> events(String type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object[] m : new ArrayList<>(dart.received))
            if (m[0].equals("lorroza/exo/events") && type.equals(((Map<?, ?>) m[1]).get("type"))) out.add((Map<String, Object>) m[1]);
        return out;
    }

    private Map<String, Object> last(String type) {
        List<Map<String, Object>> list = events(type);
        return list.isEmpty() ? Map.of() : list.get(list.size() - 1);
    }

    private boolean logged(String start) {
        return events("log").stream().anyMatch(e -> ((String) e.get("msg")).startsWith(start));
    }

    private Object exo(String method, Object... keysAndValues) {
        Object value = dart.call(EXO, method, Dart.map(keysAndValues));
        assertEquals(dart.message, "success", dart.kind);
        return value;
    }

    private long position() throws Exception {
        int seen = events("position").size();
        Device.until(() -> events("position").size() > seen);
        return (Long) last("position").get("pos");
    }

    private void open(int id, String ua, long start, boolean live, String lang) throws Exception {
        exo("open", "id", id, "url", url, "ua", ua, "start", start, "live", live, "lang", lang);
        Device.until(() -> last("state").get("playing") == Boolean.TRUE);
    }

    private void view(String method, int viewId, int playerId) {
        dart.call("flutter/platform_views", method, Dart.map("id", viewId, "viewType", "lorroza/exo_view",
                "params", Dart.map("id", playerId)));
    }

    private SurfaceHolder.Callback callback(int viewId) {
        SurfaceView view = (SurfaceView) ((ViewGroup) dart.activity.findViewById(android.R.id.content)).getChildAt(viewId);
        return shadowOf(view).getFakeSurfaceHolder().getCallbacks().iterator().next();
    }

    @Test
    public void createGivesIdsThatAreNeverReusedAndUnknownIdsSucceed() throws Exception {
        assertEquals(1, exo("create", "buffer", "small"));
        assertEquals(2, exo("create", "live", true));
        exo("dispose", "id", 2);
        assertEquals(3, exo("create"));
        exo("play", "id", 9);
        assertEquals(0L, position() == 0 ? last("position").get("dur") : null);
        dart.call(EXO, "nothing", null);
        assertEquals("notImplemented", dart.kind);
    }

    @Test
    public void openPlaysOverHttpWithTracksCuesAndInfo() throws Exception {
        view("create", 0, 1);
        assertEquals(1, exo("create"));
        Device.showSurfaces(dart.activity.getWindow().getDecorView());
        open(1, "", 0, false, "xx,fr");
        assertEquals(3, last("state").get("state"));
        Device.until(() -> !events("frame").isEmpty());
        assertEquals(Map.of("w", 160, "h", 90, "fps", 25.0, "id", 1, "type", "size"), last("size"));
        assertTrue(events("tracks").size() > 0);
        assertEquals("VyperPlayer/1.0", agents.get(0));

        Map<?, ?> tracks = (Map<?, ?>) exo("tracks", "id", 1);
        List<?> audio = (List<?>) tracks.get("audio");
        Map<?, ?> fr = (Map<?, ?>) audio.get(0), en = (Map<?, ?>) audio.get(1);
        Map<?, ?> sub = (Map<?, ?>) ((List<?>) tracks.get("subs")).get(0);
        assertEquals(List.of("fr", "mp4a-latm", 1, true), List.of(fr.get("lang"), fr.get("codec"), fr.get("ch"), fr.get("supported")));
        assertEquals(List.of("en", "x-quicktime-tx3g"), List.of(en.get("lang"), sub.get("codec")));
        assertEquals(List.of(fr.get("id"), "no"), List.of(tracks.get("activeAudio"), tracks.get("activeSub")));

        exo("setTrack", "id", 1, "kind", "text", "track", sub.get("id"));
        exo("setTrack", "id", 1, "kind", "audio", "track", en.get("id"));
        Device.until(() -> !"".equals(last("cues").getOrDefault("text", "")));
        assertTrue(last("cues").get("text").toString().matches("Hello subtitle one|Second cue here"));
        tracks = (Map<?, ?>) exo("tracks", "id", 1);
        assertEquals(List.of(en.get("id"), sub.get("id")), List.of(tracks.get("activeAudio"), tracks.get("activeSub")));
        exo("setTrack", "id", 1, "kind", "text", "track", "no");
        Device.until(() -> "no".equals(((Map<?, ?>) exo("tracks", "id", 1)).get("activeSub")));
        dart.call(EXO, "setTrack", Dart.map("id", 1, "kind", "audio", "track", "1-2"));
        assertEquals("exo", dart.value);

        String info = (String) exo("info", "id", 1);
        assertTrue(info, info.matches("avc mp4a-latm 1ch 44k mp4a.40.2 adec=\\d+ drop=\\d+"));
        Map<?, ?> tick = last("position");
        assertEquals(List.of(true, 3), List.of(tick.get("playing"), tick.get("state")));
        assertTrue((Long) tick.get("dur") > 3000 && (Long) tick.get("buf") >= (Long) tick.get("pos"));
    }
}
