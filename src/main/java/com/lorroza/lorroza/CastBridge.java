/*
 * Keeps a single RemoteMediaClient in step with the cast framework's session events and serves
 * Dart calls arriving on the lorroza/cast channel. init gets the CastContext, registers the
 * session listener and attaches any session already connected. Until init has run, commands that
 * read cast or client do nothing or report that there is no session. attach and detach move the
 * status callback between clients, reset the device name and report a session event. sendStatus
 * pushes status events whenever the attached client reports an update. Every Dart call is answered
 * through its MethodChannel.Result, and a thrown exception becomes a "cast" error.
 */
package com.lorroza.lorroza;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.ContextThemeWrapper;

import androidx.mediarouter.app.MediaRouteChooserDialog;
import androidx.mediarouter.app.MediaRouteControllerDialog;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.images.WebImage;
import com.google.android.gms.common.internal.Preconditions;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import unnamed.BinderProxyBase;
import unnamed.CastContextProxy;
import unnamed.CastContextService;
import unnamed.LoadCommandRequest;
import unnamed.ParcelReader;
import unnamed.PlaybackCommandRequest;

/**
 * Connects a Flutter method channel to the cast session. It answers calls from Dart and pushes
 * "session" and "status" events back. Code that touches the session manager or media client calls
 * Preconditions.checkMainThread first.
 */
public final class CastBridge {
    private final Activity activity;
    private final MethodChannel channel;

    /**
     * Null until init succeeds. Once it is set, init returns true at once and does not register
     * the listener again.
     */
    private CastContext cast;
    /**
     * The attached session's media client, or null when none is attached. The "state" reply takes
     * its connected flag from this field, not from the client's live connection.
     */
    private RemoteMediaClient client;
    /**
     * Friendly name of the attached device. It is "TV" when no name is known and empty after
     * detach.
     */
    private String device = "";

    /**
     * attach registers this on the current client, and attach or detach removes it, so at most one
     * client feeds sendStatus at a time.
     */
    private final RemoteMediaClient.Callback mediaCallback = new RemoteMediaClient.Callback() {
        @Override
        public void onStatusUpdated() {
            sendStatus();
        }
    };

    /**
     * Sessions that start or resume are attached, and sessions that end or fail to resume are
     * detached. A failed start only sends a failed=true event. The remaining callbacks are
     * ignored.
     */
    private final SessionManagerListener<CastSession> sessionListener = new SessionManagerListener<CastSession>() {
        @Override public void onSessionStarted(CastSession s, String id) { attach(s); }
        @Override public void onSessionResumed(CastSession s, boolean w) { attach(s); }
        @Override public void onSessionEnded(CastSession s, int error) { detach(); }
        @Override public void onSessionResumeFailed(CastSession s, int error) { detach(); }
        @Override public void onSessionStartFailed(CastSession s, int error) {
            // Unlike detach, this leaves any earlier client and device in place, so a later
            // "state" call can still report connected.
            channel.invokeMethod(
                    "session",
                    MapsKt.mapOf(
                            new Pair<>("connected", Boolean.FALSE),
                            new Pair<>("device", ""),
                            new Pair<>("failed", Boolean.TRUE)
                    )
            );
        }
        @Override public void onSessionStarting(CastSession s) {}
        @Override public void onSessionEnding(CastSession s) {}
        @Override public void onSessionResuming(CastSession s, String id) {}
        @Override public void onSessionSuspended(CastSession s, int r) {}
    };

    public CastBridge(Activity activity, BinaryMessenger messenger) {
        this.activity = activity;
        this.channel = new MethodChannel(messenger, "lorroza/cast");
        // The handler is installed here, before init, so calls can arrive while cast and client
        // are still null. Each command therefore checks its own null state.
        channel.setMethodCallHandler(new ChannelHandlerAdapter(3, this));
    }

    // Entry point used by the channel's method call handler.
    public static void dispatchMethodCall(CastBridge bridge, MethodCall call, MethodChannel.Result result) {
        bridge.handleMethodCall(call, result);
    }

    private void handleMethodCall(MethodCall call, MethodChannel.Result result) {

        try {

            String method = call.method;
            // A switch on a null String would throw NullPointerException, and the catch would turn
            // that into a "cast" error. This check answers notImplemented instead.
            if (method == null) {
                result.notImplemented();
                return;
            }

            switch (method) {

                case "init":
                    // Replies true when the CastContext is available, whether it already was or
                    // has just been set up, and false if setting it up threw.
                    result.success(init());
                    break;

                // Reports connected as true whenever a client is attached, even if that client has
                // lost its connection.
                case "state":
                    result.success(
                            MapsKt.mapOf(
                                    new Pair<>("connected", client != null),
                                    new Pair<>("device", device)
                            )
                    );
                    break;

                case "pick":
                    pick();
                    // Replies null at once. Whatever the user picks in the dialog reaches Dart
                    // later as a session event.
                    result.success(null);
                    break;

                case "disconnect":
                    if (cast != null) {
                        Preconditions.checkMainThread();
                        SessionManager sm = cast.sessionManager;
                        // Ends the current session with stopCasting set to true. The listener's
                        // onSessionEnded then runs detach, which clears client and device.
                        if (sm != null) sm.endCurrentSession(true);
                    }
                    result.success(null);
                    break;

                case "load":
                    // Unchecked cast: an argument that is not a map throws ClassCastException,
                    // which the outer catch reports. A null map only fails once a client exists,
                    // at the first a.get inside load.
                    Map<?, ?> args = (Map<?, ?>) call.arguments;
                    // No reply is sent here, because load answers result itself, either at once or
                    // when the load request completes.
                    load(args, result);
                    break;

                case "play":
                    // The outcome of the submitted request is never checked. Dart gets null
                    // whether the command was sent, dropped for lack of a connection, or skipped
                    // because no client is attached.
                    if (client != null) {
                        Preconditions.checkMainThread();
                        if (client.hasConnection()) {
                            RemoteMediaClient.submit(new PlaybackCommandRequest(client, 6));
                        } else {
                            // Only creates a not-connected result, which is then thrown away.
                            // Nothing is sent to the receiver.
                            RemoteMediaClient.notConnectedResult();
                        }
                    }
                    result.success(null);
                    break;

                case "pause":
                    if (client != null) {
                        Preconditions.checkMainThread();
                        if (client.hasConnection()) {
                            RemoteMediaClient.submit(new PlaybackCommandRequest(client, 4));
                        } else {
                            RemoteMediaClient.notConnectedResult();
                        }
                    }
                    result.success(null);
                    break;

                case "stop":
                    if (client != null) {
                        Preconditions.checkMainThread();
                        if (client.hasConnection()) {
                            RemoteMediaClient.submit(new PlaybackCommandRequest(client, 5));
                        } else {
                            RemoteMediaClient.notConnectedResult();
                        }
                    }
                    result.success(null);
                    break;

                case "seek":
                    Number n = call.argument("ms");
                    // A missing ms argument seeks to 0, and longValue truncates fractions. For
                    // example, 1500.7 seeks to 1500.
                    long ms = n == null ? 0 : n.longValue();

                    if (client != null) {
                        client.seek(new MediaSeekOptions(ms));
                    }
                    result.success(null);
                    break;

                default:
                    result.notImplemented();
                    break;

            }

        } catch (Exception e) {
            // Any exception becomes error code "cast" carrying the message, or the exception's
            // toString when the message is null. This covers bad-argument casts and failed
            // main-thread checks.
            String msg = e.getMessage();
            result.error("cast", msg == null ? e.toString() : msg, null);
        }
    }

    /**
     * Moves the media callback from the previous client, if any, to the new session's client. It
     * then publishes the session and sends an immediate status.
     */
    private void attach(CastSession s) {

        // Removing the callback first stops a replaced or resumed session from leaving the old
        // client still calling sendStatus.
        if (client != null) {
            Preconditions.checkMainThread();
            client.callbacks.remove(mediaCallback);
        }

        Preconditions.checkMainThread();
        // May be null. In that case no callback is added and sendStatus sends nothing, while the
        // session event still reports connected=true.
        client = s.mediaClient;

        if (client != null) {
            client.addCallback(mediaCallback);
        }

        Preconditions.checkMainThread();
        CastDevice cd = s.castDevice;
        // Falls back to "TV" when there is no device or when it has no friendly name.
        device = cd == null || cd.friendlyName == null ? "TV" : cd.friendlyName;

        channel.invokeMethod(
                "session",
                MapsKt.mapOf(
                        new Pair<>("connected", Boolean.TRUE),
                        new Pair<>("device", device),
                        new Pair<>("failed", Boolean.FALSE)
                )
        );

        // Pushes the current state immediately rather than waiting for the first onStatusUpdated.
        sendStatus();
    }

    /**
     * Drops the client and device, then reports a disconnect with failed=false.
     */
    private void detach() {

        // The callback must be removed before client is set to null, because after that the old
        // client can no longer be reached.
        if (client != null) {
            Preconditions.checkMainThread();
            client.callbacks.remove(mediaCallback);
        }

        client = null;
        device = "";

        channel.invokeMethod(
                "session",
                MapsKt.mapOf(
                        new Pair<>("connected", Boolean.FALSE),
                        new Pair<>("device", ""),
                        new Pair<>("failed", Boolean.FALSE)
                )
        );
    }

    private boolean init() {

        if (cast != null) return true;

        try {

            cast = CastContext.getInstance(activity);

            SessionManager sm = cast.sessionManager;

            Preconditions.checkMainThread();
            sm.addListener(sessionListener);

            Preconditions.checkMainThread();
            // Picks up a session that was already connected before init ran, because the listener
            // only reports sessions that start or resume later.
            CastSession s = sm.getCurrentCastSession();

            if (s != null && s.isConnected()) {
                attach(s);
            }

            return true;

        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Builds a MediaInfo from the argument map and replies exactly once. The reply is "no_session"
     * without a client, null when the load succeeds, and "load_failed_" plus the status code
     * otherwise.
     */
    private void load(Map<?, ?> a, MethodChannel.Result result) {

        if (client == null) {
            result.success("no_session");
            return;
        }

        Object urlObj = a.get("url");
        String url = null;

        if (urlObj instanceof String) {
            url = (String) urlObj;
        }
        // Missing or non-string values fall back to defaults: url and title become empty and mime
        // becomes video/mp4, while subtitle and image are left out.
        if (url == null) url = "";

        // Only a real Boolean true counts. A string such as "true" leaves live false, and the same
        // holds for series below.
        boolean live = Intrinsics.areEqual(a.get("live"), Boolean.TRUE);

        int type =
                Intrinsics.areEqual(a.get("series"), Boolean.TRUE)
                        ? 2
                        : 1;

        MediaMetadata md = new MediaMetadata(type);

        Object titleObj = a.get("title");
        String title = null;

        if (titleObj instanceof String) {
            title = (String) titleObj;
        }
        if (title == null) title = "";

        MediaMetadata.checkKey("com.google.android.gms.cast.metadata.TITLE");
        md.extras.putString("com.google.android.gms.cast.metadata.TITLE", title);

        Object subObj = a.get("subtitle");
        String subtitle = null;

        if (subObj instanceof String) {
            subtitle = (String) subObj;
        }

        // An empty subtitle is skipped, so the metadata carries no SUBTITLE key at all.
        if (subtitle != null && subtitle.length() > 0) {
            MediaMetadata.checkKey("com.google.android.gms.cast.metadata.SUBTITLE");
            md.extras.putString("com.google.android.gms.cast.metadata.SUBTITLE", subtitle);
        }

        Object imgObj = a.get("image");
        String image = null;

        if (imgObj instanceof String) {
            image = (String) imgObj;
        }

        // Only values starting with "http" are attached, which includes https. The image is added
        // with width and height 0.
        if (image != null && image.startsWith("http")) {

            Uri uri = Uri.parse(image);

            WebImage img = new WebImage(0, 0, uri);

            md.images.add(img);
        }

        Object mimeObj = a.get("mime");
        String mime = null;

        if (mimeObj instanceof String) {
            mime = (String) mimeObj;
        }
        if (mime == null) mime = "video/mp4";

        MediaInfo mi = new MediaInfo(
                url,
                live ? 2 : 1,
                mime,
                md,
                -1,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                -1,
                null,
                null,
                null,
                null
        );

        Object startValue = a.get("start");
        Number startObj = startValue instanceof Number ? (Number) startValue : null;
        // A start value that is not a Number counts as 0, and longValue truncates fractions. For
        // example, 1500.9 becomes 1500.
        long start = startObj == null ? 0 : startObj.longValue();

        // Live loads always begin at 0. For example, start 90000 with live true still loads at 0.
        if (live) start = 0;

        MediaLoadRequestData req = new MediaLoadRequestData(mi, null, true, start, 1.0, null, null, null, null, null, null, 0);

        // Ensures the Flutter call is answered only once.
        Ref.BooleanRef answered = new Ref.BooleanRef();

        Preconditions.checkMainThread();

        BasePendingResult pr;

        // Both branches produce a pending result, so the callback below answers Dart whether or
        // not a connection exists.
        if (client.hasConnection()) {

            LoadCommandRequest r = new LoadCommandRequest(client, req, 1);

            RemoteMediaClient.submit(r);

            pr = r;

        } else {

            pr = RemoteMediaClient.notConnectedResult();

        }

        // The callback replies at most once, even if onResult is delivered more than once.
        pr.setResultCallback(new LoadResultCallback(answered, result));
    }

    /**
     * Shows the route controller when a session is connected, and otherwise a chooser restricted
     * to the cast service's merged selector. It returns without showing anything if init has not
     * run or no selector can be obtained.
     */
    private void pick() {

        if (cast == null) return;

        ContextThemeWrapper ctw = new ContextThemeWrapper(activity, R.style.CastDialogTheme);

        Preconditions.checkMainThread();
        SessionManager sm = cast.sessionManager;

        CastSession s = sm.getCurrentCastSession();

        if (s != null && s.isConnected()) {

            new MediaRouteControllerDialog(ctw).show();
            return;

        }

        Preconditions.checkMainThread();
        MediaRouteSelector sel;

        // Ask the cast service for its merged route selector.
        try {
            BinderProxyBase proxy = (CastContextProxy) cast.castContextService;
            // Asks the CastContext service over Binder for a bundle and builds a
            // MediaRouteSelector from it. A RemoteException is logged, leaves sel null, and pick
            // ends without a dialog.
            Parcel reply = proxy.transactForReply(proxy.obtainRequestParcel(), 1);
            Bundle bundle = ParcelReader.readTyped(reply, Bundle.CREATOR);
            reply.recycle();
            sel = MediaRouteSelector.fromBundle(bundle);
        } catch (RemoteException e) {
            CastContext.logger.log(e, "Unable to call %s on %s.", "getMergedSelectorAsBundle",
                    CastContextService.class.getSimpleName());
            sel = null;
        }

        if (sel == null) return;

        MediaRouteChooserDialog dialog = new MediaRouteChooserDialog(ctw);

        // The selector is applied only when it differs from the dialog's current one. If the
        // dialog is already attached, its router callback is re-registered under the new selector
        // before the route list is refreshed.
        if (!dialog.routeSelector.equals(sel)) {

            dialog.routeSelector = sel;

            if (dialog.attachedToWindow) {

                MediaRouter router = dialog.router;
                MediaRouter.Callback callback = dialog.routeCallback;

                router.removeCallback(callback);
                router.addCallback(sel, callback, 1);
            }

            dialog.refreshRoutes();
        }

        dialog.show();
    }

    /**
     * Turns the client's player state and idle reason into strings and pushes them with the
     * position and duration. Does nothing when no client is attached.
     */
    private void sendStatus() {

        RemoteMediaClient c = client;

        if (c == null) return;

        MediaStatus mediaStatus = c.getMediaStatus();

        String state = "idle";

        Integer s = mediaStatus == null ? null : mediaStatus.playerState;

        // Player state 2 gives playing and 3 gives paused. States 0 and 1, or a missing status,
        // give idle, and any other value gives buffering; for example, 4 gives buffering.
        if (s != null && s == 2) {
            state = "playing";
        } else if (s != null && s == 3) {
            state = "paused";
        } else if (s != null && s != 1 && s != 0) {
            state = "buffering";
        }

        String idle = "";

        Integer r = mediaStatus == null
                ? null
                : mediaStatus.idleReason;

        // Idle reasons 1 to 4 give finished, canceled, interrupted and error. Reason 0, any other
        // value or a missing status leaves idle empty, whatever the player state is.
        if (r != null && r == 1) {
            idle = "finished";
        } else if (r != null && r == 2) {
            idle = "canceled";
        } else if (r != null && r == 3) {
            idle = "interrupted";
        } else if (r != null && r == 4) {
            idle = "error";
        }

        // pos and dur are read from the client and sent even when getMediaStatus returned null.
        channel.invokeMethod(
                "status",
                MapsKt.mapOf(
                        new Pair<>("state", state),
                        new Pair<>("idle", idle),
                        new Pair<>("pos", c.getPosition()),
                        new Pair<>("dur", c.getDuration())
                )
        );
    }
}
