/*
 * Exposes Media3 ExoPlayer instances to a Flutter app through the method channel "lorroza/exo",
 * the event channel "lorroza/exo/events" and the platform view factory "lorroza/exo_view". Dart
 * calls create to get an integer id, then passes that id to open, play, seek and the other
 * methods. Player listeners, the 500 ms ticker and the live health task all report back through
 * emit as maps tagged with id and type. SurfaceViews made by the view factory are tracked per id,
 * and attach, detach and giveSurface hand the current view's surface to the player, stopping
 * playback when the surface goes and restarting it when a surface returns. release stops the
 * ticker and frees every player.
 */
package com.lorroza.lorroza

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.CueGroup
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.extractor.DefaultExtractorsFactory

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import io.flutter.plugin.platform.PlatformViewRegistry

/**
 * Pont Media3 ExoPlayer pour l'app Flutter.
 *
 * Chaque événement du lecteur remonte à Dart via un EventChannel
 * (erreurs structurées, sous-titres, état, taille…).
 */
class ExoBridge(
    private val context: Context,
    messenger: BinaryMessenger,
    registry: PlatformViewRegistry,
) {

    /**
     * Keyed by the id returned from create; dispose removes the entry, and most handlers quietly
     * do nothing when the id is absent.
     */
    private val players = HashMap<Int, ExoPlayer>()
    /**
     * Every SurfaceView the factory built for a player id, in creation order. An entry can exist
     * before its player does, which is why create looks here and attaches the last view.
     */
    private val views = HashMap<Int, ArrayList<SurfaceView>>()
    /**
     * Ids start at 1 and only grow, so a disposed id is never handed out again; the view factory's
     * fallback id 0 never matches a player.
     */
    private var nextId = 1
    /**
     * Set by onListen and cleared by onCancel; any event emitted while this is null is dropped,
     * not queued.
     */
    private var sink: EventChannel.EventSink? = null
    /**
     * Every emit, the ticker and the live health tasks run through this handler on the main
     * looper.
     */
    private val main = Handler(Looper.getMainLooper())

    /**
     * Runs until release. It reports every player each 500 ms, and reports an unknown duration
     * (TIME_UNSET) as 0.
     */
    private val ticker = object : Runnable {
        // Emits one "position" event per player, with negative positions clamped to 0. For
        // example, a live stream with an unknown duration reports dur 0.
        override fun run() {
            players.forEach { (id, p) ->
                emit(id, "position", mapOf(
                    "pos" to p.currentPosition.coerceAtLeast(0L),
                    "buf" to p.bufferedPosition.coerceAtLeast(0L),
                    "dur" to (if (p.duration == C.TIME_UNSET) 0L else p.duration),
                    "playing" to p.isPlaying,
                    "state" to p.playbackState))
            }
            // Reschedules itself even when there are no players; only release removes it.
            main.postDelayed(this, 500)
        }
    }

    /**
     * Order matters: the channels and the view factory are registered first, and the first tick is
     * scheduled last, 500 ms after construction.
     */
    init {
        // Désactive le keep-alive HTTP : chaque requête ouvre une connexion neuve.
        System.setProperty("http.keepAlive", "false")

        // Pont de méthodes : toutes les opérations de lecture.
        MethodChannel(messenger, "lorroza/exo").setMethodCallHandler { call, result ->
            try {
                // A required argument that is missing makes its !! throw, and the catch below
                // turns that into an error reply. create defaults to buffer "medium", which falls
                // into the else branch of the buffer profile.
                when (call.method) {
                    "create" -> result.success(create(
                        call.argument<String>("buffer") ?: "medium",
                        call.argument<Boolean>("live") ?: false))
                    "open" -> { open(call.argument<Number>("id")!!.toInt(),
                        call.argument<String>("url")!!,
                        call.argument<String>("ua") ?: "",
                        call.argument<Number>("start")?.toLong() ?: 0L,
                        call.argument<Boolean>("live") ?: false,
                        call.argument<String>("lang") ?: ""); result.success(null) }
                    "play" -> { player(call)?.play(); result.success(null) }
                    "pause" -> { player(call)?.pause(); result.success(null) }
                    "stop" -> { player(call)?.stop(); result.success(null) }
                    "seek" -> { player(call)?.seekTo(call.argument<Number>("ms")!!.toLong()); result.success(null) }
                    "volume" -> { player(call)?.volume = call.argument<Number>("v")!!.toFloat(); result.success(null) }
                    "tracks" -> result.success(tracks(call.argument<Number>("id")!!.toInt()))
                    "setTrack" -> { setTrack(call.argument<Number>("id")!!.toInt(),
                        call.argument<String>("kind")!!, call.argument<String>("track")!!)
                        result.success(null) }
                    "info" -> result.success(info(call.argument<Number>("id")!!.toInt()))
                    "dispose" -> { dispose(call.argument<Number>("id")!!.toInt()); result.success(null) }
                    else -> result.notImplemented()
                }
            } catch (e: Exception) {
                // Every Exception raised while handling a call becomes error code "exo" with the
                // exception text, including an unparsable track id sent to setTrack.
                result.error("exo", e.toString(), null)
            }
        }

        // Canal d'événements : état, taille, fps, curseur, sous-titres,
        // erreurs — accompagné d'un battement régulier de la position.
        EventChannel(messenger, "lorroza/exo/events").setStreamHandler(
            object : EventChannel.StreamHandler {
                // Only one Dart listener is kept; a new onListen replaces the previous sink.
                override fun onListen(args: Any?, events: EventChannel.EventSink) { sink = events }
                override fun onCancel(args: Any?) { sink = null }
            })

        // Fabrique de vue : chaque vue Flutter crée un SurfaceView attaché
        // au lecteur désigné par « id ».
        registry.registerViewFactory("lorroza/exo_view", object : PlatformViewFactory(
            StandardMessageCodec.INSTANCE) {
            // The player id must arrive as an Int in the creation args map; any other shape gives
            // 0, which matches no player.
            override fun create(ctx: Context, viewId: Int, args: Any?): PlatformView {
                val playerId = (args as? Map<*, *>)?.get("id") as? Int ?: 0
                val sv = SurfaceView(ctx)
                // The view is recorded before attach, so the log message already counts it, and
                // create can still find it if the player is made later.
                views.getOrPut(playerId) { ArrayList() }.add(sv)
                attach(playerId, sv)
                return object : PlatformView {
                    override fun getView(): View {
                        return sv
                    }
                    // The view is removed from the list before detach, so lastOrNull below can
                    // only pick a view that remains.
                    override fun dispose() { views[playerId]?.let { lst ->
                        lst.remove(sv)
                        // on ne rebranche la dernière vue restante que si la
                        // vue retirée était la vue courante du lecteur
                        if (detach(playerId, sv)) {
                            // A remaining view is re-attached only when the removed view held the
                            // surface; removing a background view leaves playback untouched.
                            lst.lastOrNull()?.let { cur -> attach(playerId, cur) }
                        }
                        // An empty list is dropped so a later create does not look at stale views.
                        if (lst.isEmpty()) views.remove(playerId)
                    } }
                }
            }
        })

        // Battement : position + buffer + état toutes les 500 ms.
        main.postDelayed(ticker, 500)
    }

    /**
     * extra is copied into a new map before id and type are written, so those two keys override
     * any keys of the same name in extra. The sink is read only when the posted block runs.
     */
    private fun emit(id: Int, type: String, extra: Map<String, Any?> = emptyMap()) {
        val m = HashMap<String, Any?>(extra)
        m["id"] = id; m["type"] = type
        // toujours poster sur le thread UI
        main.post { sink?.success(m) }
    }

    /**
     * One holder callback per view, so calling attach again replaces the callback instead of
     * stacking a second one.
     */
    private val callbacks = HashMap<SurfaceView, SurfaceHolder.Callback>()
    /**
     * The view whose surface the player currently owns; surface events from any other view are
     * ignored.
     */
    private val current = HashMap<Int, SurfaceView>()
    /**
     * Ids whose player was given a non-null surface; it tells giveSurface whether a new surface is
     * a hot swap or a first or returning surface.
     */
    private val hasSurface = HashSet<Int>()
    /**
     * Position at which to resume once a surface comes back. -1 marks a live item, and because
     * only values above 0 are sought, playback resumes at the default position.
     */
    private val pendingRestart = HashMap<Int, Long>()
    /**
     * Ids last opened with live true; the health task stops rescheduling once its id leaves this
     * set.
     */
    private val liveIds = HashSet<Int>()

    /** Surveillance live : un compteur par flux. */
    class Watch(
        var drops: Int = 0,
        var bad: Int = 0,
        var lastFix: Long = 0L,
        var fixes: Int = 0,
        var underruns: Int = 0,
    )
    /**
     * Per-id live counters, created by startHealth; underruns are only counted while an entry
     * exists.
     */
    private val watch = HashMap<Int, Watch>()
    /**
     * The pending health Runnable per id, kept so it can be removed from the handler on reopen or
     * dispose.
     */
    private val health = HashMap<Int, Runnable>()

    /**
     * Attache un SurfaceView au lecteur et suit ses changements de surface.
     */
    private fun attach(id: Int, sv: SurfaceView) {
        // Without a player the view is not recorded as current; create calls attach again once the
        // player exists.
        players[id] ?: return
        current[id] = sv
        // Drops any earlier callback for this view so a repeated attach does not deliver each
        // surface event twice.
        callbacks.remove(sv)?.let { sv.holder.removeCallback(it) }
        val cb = object : SurfaceHolder.Callback {
            override fun surfaceCreated(h: SurfaceHolder) {
                // The identity check ensures that a view replaced as current by a later attach no
                // longer moves the surface.
                if (current[id] === sv) giveSurface(id, h.surface)
            }
            override fun surfaceChanged(h: SurfaceHolder, f: Int, w: Int, hh: Int) {}
            override fun surfaceDestroyed(h: SurfaceHolder) {
                if (current[id] === sv) giveSurface(id, null)
            }
        }
        callbacks[sv] = cb
        sv.holder.addCallback(cb)
        // The surface may already exist before the callback is added, in which case surfaceCreated
        // will not fire for it, so it is handed over here.
        if (sv.holder.surface != null && sv.holder.surface.isValid) {
            giveSurface(id, sv.holder.surface)
        }
        val ok = sv.holder.surface != null && sv.holder.surface.isValid
        emit(id, "log", mapOf("msg" to
            "surface attachée (valide=$ok, vues=${views[id]?.size ?: 0})"))
    }

    /**
     * Détache [sv] ; renvoie true si c'était la vue courante du lecteur.
     */
    private fun detach(id: Int, sv: SurfaceView): Boolean {
        // The callback is removed even when the view is not current, so a detached view never
        // reaches giveSurface again.
        callbacks.remove(sv)?.let { sv.holder.removeCallback(it) }
        if (current[id] !== sv) return false
        current.remove(id)
        // When the player is already gone, current is still cleared and true is returned, so the
        // caller still re-attaches a remaining view.
        players[id] ?: return true
        giveSurface(id, null)
        emit(id, "log", mapOf(
            "msg" to "surface retirée (vues restantes=${views[id]?.size ?: 0})"))
        return true
    }

    /**
     * Donne/retire la surface au lecteur sans le recréer. Si la lecture a
     * été stoppée pendant l'absence de surface, on la relance dès que la
     * surface revient.
     */
    private fun giveSurface(id: Int, surface: Surface?) {
        // loaded requires a prepared player with a known video format, so an idle or audio-only
        // player is never stopped or restarted here.
        val p = players[id] ?: return
        val loaded = p.playbackState != Player.STATE_IDLE && p.videoFormat != null
        if (surface == null) {
            // Stopping happens only on the transition from having a surface, so two null surfaces
            // in a row stop the player once.
            if (hasSurface.remove(id) && loaded) {
                // surface retirée : stop en gardant la position pour reprendre
                pendingRestart[id] = if (p.isCurrentMediaItemLive) -1L
                                     else p.currentPosition
                // The media item is kept after stop, so a later prepare reloads the same source.
                p.stop()
            }
            // Reached for every null surface, loaded or not.
            p.setVideoSurface(null)
            return
        }
        // Hot swap case. For example, a VOD at 42000 ms is stopped, given the new surface,
        // prepared, seeked to 42000 and played; a live item gets -1, so it skips the seek and
        // starts at the default position.
        if (hasSurface.contains(id) && loaded) {
            // changement à chaud de surface : on coupe, on rebranche la
            // nouvelle surface et on relance au même endroit.
            val pos = if (p.isCurrentMediaItemLive) -1L
                      else p.currentPosition
            p.stop()
            p.setVideoSurface(surface)
            p.prepare()
            if (pos > 0) p.seekTo(pos)
            p.playWhenReady = true
            emit(id, "log", mapOf("msg" to
                "surface changée à chaud → lecteur relancé"))
        } else {
            // First surface, or a surface returning after removal; a restart happens only if a
            // position was saved when the surface left.
            p.setVideoSurface(surface)
            val resume = pendingRestart.remove(id)
            if (resume != null) {
                p.prepare()
                if (resume > 0) p.seekTo(resume)
                p.playWhenReady = true
                emit(id, "log", mapOf("msg" to
                    "surface revenue → lecteur relancé"))
            }
        }
        // Added in every non-null branch, so the next surface for this id is treated as a hot
        // swap.
        hasSurface.add(id)
    }

    /**
     * The player is removed from the map first, so surface callbacks and the health task that look
     * it up become no-ops.
     */
    private fun dispose(id: Int) {
        val p = players.remove(id) ?: return
        // Views stay in the views map, but their holder callbacks are removed.
        views[id]?.forEach { sv -> callbacks.remove(sv)?.let { sv.holder.removeCallback(it) } }
        current.remove(id); hasSurface.remove(id); pendingRestart.remove(id); liveIds.remove(id); watch.remove(id); health.remove(id)?.let { main.removeCallbacks(it) }
        // The surface is cleared before release.
        p.setVideoSurface(null); p.release()
    }

    /** Stops the ticker and releases every player; MainActivity calls it when it is destroyed. */
    fun release() {
        main.removeCallbacks(ticker)
        // Keys are copied first because dispose removes entries from players while this loop runs.
        players.keys.toList().forEach { dispose(it) }
    }

    private fun create(buffer: String, live: Boolean): Int {
        // Captured by every listener below, so each event carries this player's id.
        val id = nextId++
        val rf = VyperRenderersFactory(context, live, { text -> emit(id, "log", mapOf("msg" to text)) })
            .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
            // décodeur alternatif si le décodeur principal refuse le flux
            .setEnableDecoderFallback(true)
        // The track selector is read back in open and setTrack, which rely on it being a
        // DefaultTrackSelector.
        val ts = DefaultTrackSelector(context)
        // tampon minimum / maximum selon le profil demandé et le mode direct
        val (bmin, bmax) = when (buffer) {
            "small"  -> if (live) 5000 to 15000 else 10000 to 30000
            "large"  -> if (live) 20000 to 60000 else 50000 to 120000
            else     -> if (live) 10000 to 30000 else 25000 to 60000
        }
        // lecture dès ~2 s de contenu ; reprise après rebuffer à 3 s en
        // direct, 5 s sinon
        val startPlay = if (live) 3000 else 5000
        // Time thresholds take priority over the byte target, so loading continues until bmin is
        // met. For example, "large" with live true gives 20000 to 60000 ms.
        val lc = DefaultLoadControl.Builder()
            .setBufferDurationsMs(bmin, bmax, 2000, startPlay)
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()
        val player = ExoPlayer.Builder(context)
            .setRenderersFactory(rf).setTrackSelector(ts).setLoadControl(lc)
            // pas de pause automatique sur BECOMING_NOISY
            .setHandleAudioBecomingNoisy(false)
            .build()
        // The listener runs until the player is released; each callback only forwards data through
        // emit.
        player.addListener(object : Player.Listener {
            // sous-titres → Dart
            override fun onCues(cueGroup: CueGroup) {
                // Each cue's text, with null treated as empty, is joined by newlines and trimmed,
                // so an empty cue group sends "" to Dart.
                val s = cueGroup.cues.joinToString("\n") { it.text?.toString() ?: "" }
                emit(id, "cues", mapOf("text" to s.trim()))
            }
            override fun onPlaybackStateChanged(state: Int) {
                emit(id, "state", mapOf("state" to state,
                    "playing" to player.isPlaying))
                // Size is sent on READY as well as on every video size change.
                if (state == Player.STATE_READY) emit(id, "size", sizeOf(player))
            }
            override fun onIsPlayingChanged(playing: Boolean) {
                emit(id, "state", mapOf("state" to player.playbackState,
                    "playing" to playing))
            }
            override fun onVideoSizeChanged(size: VideoSize) {
                emit(id, "size", sizeOf(player))
            }
            // Première image effectivement rendue sur la surface.
            override fun onRenderedFirstFrame() {
                emit(id, "frame", emptyMap())
            }
            override fun onTracksChanged(tracks: Tracks) {
                // Sends the same map that the "tracks" method returns.
                emit(id, "tracks", tracks(id))
            }
            override fun onPlayerError(error: PlaybackException) {
                // erreur structurée : code + message + cause
                emit(id, "error", mapOf(
                    "code" to error.errorCodeName,
                    "message" to (error.message ?: ""),
                    "cause" to (error.cause?.toString() ?: "")))
            }
        })
        // Diagnostic audio relayé à Dart ; les underruns alimentent la
        // surveillance du direct.
        player.addAnalyticsListener(object : AnalyticsListener {
            override fun onAudioCodecError(eventTime: AnalyticsListener.EventTime, ex: Exception) {
                emit(id, "log", mapOf("msg" to "audio codec $ex"))
            }
            override fun onAudioSinkError(eventTime: AnalyticsListener.EventTime, ex: Exception) {
                emit(id, "log", mapOf("msg" to "audio sink $ex"))
            }
            override fun onAudioUnderrun(eventTime: AnalyticsListener.EventTime, bufferSize: Int, bufferSizeMs: Long, elapsedSinceLastFeedMs: Long) {
                // Counted only while a Watch exists, meaning after startHealth has run for a live
                // open.
                watch[id]?.let { it.underruns++ }
            }
        })
        // The player is registered before looking for an existing view, because attach returns
        // early when the player is not found.
        players[id] = player
        // Si une vue vidéo est déjà montée avant le lecteur, on l'attache ici.
        views[id]?.lastOrNull()?.let { attach(id, it) }
        return id
    }

    /** Taille + fréquence réelles de la vidéo décodée. */
    private fun sizeOf(player: ExoPlayer): Map<String, Any> {
        // VideoSize is preferred when positive, then the format's dimensions, then 0; fps comes
        // from the format or is 0 when there is no format.
        val f = player.videoFormat
        val s = player.videoSize
        return mapOf("w" to (if (s.width > 0) s.width else (f?.width ?: 0)),
            "h" to (if (s.height > 0) s.height else (f?.height ?: 0)),
            "fps" to (f?.frameRate ?: 0f).toDouble())
    }

    /**
     * The id is read as an Int here, while the other handlers accept any Number.
     */
    private fun player(call: MethodCall): ExoPlayer? = players[call.argument<Int>("id")!!]

    /**
     * A new HTTP and media source stack is built on every call, so user agent and timeouts apply
     * per open.
     */
    private fun open(id: Int, url: String, ua: String, start: Long, live: Boolean, lang: String) {
        val p = players[id] ?: return
        // An empty ua falls back to the default agent string.
        val http = DefaultHttpDataSource.Factory()
            .setUserAgent(ua.ifEmpty { "VyperPlayer/1.0" })
            .setAllowCrossProtocolRedirects(true)
            .setConnectTimeoutMs(15000)
            // readTimeout plus court en direct
            .setReadTimeoutMs(if (live) 15000 else 30000)
        val df = DefaultMediaSourceFactory(DefaultDataSource.Factory(context, http),
            DefaultExtractorsFactory()
                .setTsExtractorTimestampSearchBytes(TS_SEARCH_BYTES)
                .setConstantBitrateSeekingAlwaysEnabled(true))
            // en direct : se placer à 6 s derrière le direct
            .setLiveTargetOffsetMs(if (live) 6000L else C.TIME_UNSET)
        val mi = MediaItem.Builder().setUri(url).build()
        // A comma list such as "fr,en" becomes preferred languages in that order; an empty lang
        // leaves earlier preferences as they were.
        if (lang.isNotEmpty()) {   // pistes audio AVANT le prepare
            (p.trackSelector as? DefaultTrackSelector)?.let { ts ->
                ts.setParameters(ts.buildUponParameters()
                    .setPreferredAudioLanguages(*lang.split(',').toTypedArray()))
            }
        }
        pendingRestart.remove(id)   // nouvelle source : plus de reprise en attente
        // surveillance auto du son seulement en direct
        if (live) { liveIds.add(id); startHealth(id) }
        else { liveIds.remove(id); health.remove(id)?.let { main.removeCallbacks(it) } }
        // A start of 0 or below becomes TIME_UNSET, so the source begins at its default position.
        p.setMediaSource(df.createMediaSource(mi),
            // position de départ demandée, sinon position par défaut
            if (start > 0) start else C.TIME_UNSET)

        // Playback starts as soon as the player is ready, with no separate play call needed.
        p.prepare()
        p.playWhenReady = true
    }

    /**
     * Builds a space-separated summary. For example, video/avc and audio/mp4a-latm at 44100 Hz in
     * stereo give "avc mp4a-latm 2ch 44k", because the sample rate uses integer division, followed
     * by the codecs string, adec and drop counts when known.
     */
    private fun info(id: Int): String {
        val p = players[id] ?: return ""
        val dc = p.videoDecoderCounters
        val vf = p.videoFormat
        val af = p.audioFormat
        val bits = ArrayList<String>()
        vf?.sampleMimeType?.let { bits += it.substringAfterLast('/') }
        af?.sampleMimeType?.let { bits += it.substringAfterLast('/') }
        af?.let {
            val codec = it.codecs
            bits += "${it.channelCount}ch ${it.sampleRate/1000}k" + (if (codec != null) " $codec" else "")
        }
        p.audioDecoderCounters?.let { bits += "adec=${it.renderedOutputBufferCount}" }
        dc?.let { bits += "drop=${it.droppedBufferCount}" }
        return bits.joinToString(" ")
    }

    /**
     * Pistes de la source ExoPlayer : tous les groupes audio et
     * sous-titres disponibles, sans filtre de langue. « id » est lisible en
     * texte ("groupe:piste") pour passer au setTrack.
     */
    private fun tracks(id: Int): Map<String, Any> {
        // An unknown id still returns audio and subs keys, but without the active keys.
        val p = players[id] ?: return mapOf("audio" to emptyList<Any>(), "subs" to emptyList<Any>())
        val audio = ArrayList<Any>(); val subs = ArrayList<Any>()
        // "" means no audio track is selected; "no" matches the value setTrack treats as disable.
        var activeAudio = ""
        var activeSub = "no"
        // gi is the index in currentTracks.groups, the same index setTrack uses, so an id stays
        // valid only while the tracks do not change.
        for ((gi, g) in p.currentTracks.groups.withIndex()) {
            if (g.type != C.TRACK_TYPE_AUDIO && g.type != C.TRACK_TYPE_TEXT) continue
            for (ti in 0 until g.length) {
                val f = g.getTrackFormat(ti)
                val key = "$gi:$ti"
                // For media3 cue tracks the codecs field is shown instead of the MIME type, and
                // either is cut after its last slash, for example "text/vtt" becomes "vtt".
                val entry = mapOf(
                    "id" to key,
                    "title" to (f.label ?: ""), "lang" to (f.language ?: ""),
                    "codec" to ((if (f.sampleMimeType == MimeTypes.APPLICATION_MEDIA3_CUES)
                        f.codecs else f.sampleMimeType)?.substringAfterLast('/') ?: ""),
                    // nombre de canaux (audio seulement)
                    "ch" to (if (g.type == C.TRACK_TYPE_AUDIO && f.channelCount >= 0) f.channelCount else 0),
                    "supported" to g.isTrackSupported(ti))
                if (g.type == C.TRACK_TYPE_AUDIO) {
                    audio += entry
                    if (g.isTrackSelected(ti)) activeAudio = key
                } else {
                    subs += entry
                    if (g.isTrackSelected(ti)) activeSub = key
                }
            }
        }
        return mapOf("audio" to audio, "subs" to subs,
            "activeAudio" to activeAudio, "activeSub" to activeSub)
    }

    /**
     * Any kind other than "audio" is treated as text. "no" disables that track type; otherwise the
     * id is parsed as group:track, for example "2:0".
     */
    private fun setTrack(id: Int, kind: String, track: String) {
        val p = players[id] ?: return
        val ts = p.trackSelector as? DefaultTrackSelector ?: return
        val type = if (kind == "audio") C.TRACK_TYPE_AUDIO else C.TRACK_TYPE_TEXT
        val b = ts.buildUponParameters()
        if (track == "no") {
            b.setTrackTypeDisabled(type, true)
        } else {
            // Non-numeric or incomplete ids throw here, and the method channel catch reports the
            // error.
            val seg = track.split(':').map { it.toInt() }
            val g = seg[0]; val t = seg[1]
            // An out-of-range group leaves the parameters unchanged.
            val group = p.currentTracks.groups.getOrNull(g) ?: return
            b.setTrackTypeDisabled(type, false)
            // The override replaces any earlier override for the same track type.
            b.setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, listOf(t)))
        }
        ts.setParameters(b)
    }

    /**
     * The first check runs 6000 ms after open, then every 3000 ms while the stream stays live.
     */
    private fun startHealth(id: Int) {
        // Reopening cancels the previous task and starts with fresh counters.
        health.remove(id)?.let { main.removeCallbacks(it) }
        watch[id] = Watch()
        val task = object : Runnable {
            override fun run() {
                // Returning without rescheduling ends the loop once the player is gone, the id is
                // no longer live or the counters are missing.
                val p = players[id] ?: return
                if (!liveIds.contains(id)) return
                val w = watch[id] ?: return
                val dc = p.videoDecoderCounters
                val drops = dc?.droppedBufferCount ?: 0
                // The dropped-buffer delta since the last check is used only in the log message.
                val dDelta = drops - w.drops; w.drops = drops
                val now = System.currentTimeMillis()
                // A check counts as broken when the player is playing and READY and at least 3
                // audio underruns occurred since the previous check.
                val broken = p.isPlaying && p.playbackState == Player.STATE_READY
                        && w.underruns >= 3
                w.underruns = 0
                // bad counts consecutive broken checks and drops to 0 after any good one.
                w.bad = if (broken) w.bad + 1 else 0
                // compteur de relances borné : 3 relances au plus, remis à
                // zéro 2 min après la dernière, 20 s minimum entre deux
                if (w.fixes > 0 && now - w.lastFix > 120_000) w.fixes = 0
                // Example: two broken checks in a row, about 3 s apart, with the last restart over
                // 20 s ago and fewer than 3 restarts, trigger a restart. lastFix starts at 0, so
                // the first restart is never delayed.
                if (w.bad >= 2 && now - w.lastFix > 20_000
                    && w.fixes < 3) {
                    w.bad = 0; w.lastFix = now; w.fixes++
                    emit(id, "log", mapOf("msg" to
                        "direct : son décroché (drop +$dDelta) → relance ${w.fixes}/3"))
                    // The player moves to its default position and is prepared again, which for
                    // live is the 6 s offset set in open.
                    p.seekToDefaultPosition()
                    p.prepare(); p.playWhenReady = true
                    // The drop baseline is reset, so the next delta is measured from 0.
                    w.drops = 0
                }
                // Reschedules only while the early returns above do not apply.
                main.postDelayed(this, 3000)
            }
        }
        health[id] = task
        main.postDelayed(task, 6000)
    }

    companion object {
        // octets parcourus par le TsExtractor pour chercher les horodatages (4 Mio)
        private const val TS_SEARCH_BYTES = 4194304
    }

}
