// Stand-in for media3's ExoPlayer and DefaultRenderersFactory (androidx.media3:media3-exoplayer),
// which cannot be had here. A player is a device, so nothing is sounded, but the stand-in does the
// work its callers rest on: while prepared it reads the item's URI over HTTP as raw 16-bit PCM (rate
// and channels from the Content-Type, as the audio stream stand-in serves it), at the pace it
// arrives, and while playing hands each buffer to the audio sink its renderers factory builds.
// Listeners are told on the main Looper. Called members only.
package androidx.media3.exoplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

open class DefaultRenderersFactory(private val context: Context) {
    protected open fun buildAudioSink(
        context: Context,
        enableFloatOutput: Boolean,
        enableAudioTrackPlaybackParams: Boolean
    ): AudioSink = DefaultAudioSink.Builder(context).build()

    internal fun audioSink(): AudioSink = buildAudioSink(context, false, false)
}

class ExoPlayer private constructor(private val audioSink: AudioSink) : Player {
    class Builder(private val context: Context, private val renderersFactory: DefaultRenderersFactory = DefaultRenderersFactory(context)) {
        fun build() = ExoPlayer(renderersFactory.audioSink())
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<Player.Listener>()
    private val mediaItems = mutableListOf<MediaItem>()
    @Volatile private var loadGeneration = 0
    @Volatile private var connection: HttpURLConnection? = null
    private var audioAttributes: AudioAttributes? = null
    private var handleAudioFocus = false
    private var handleAudioBecomingNoisy = false

    /**
     * A plain field that nothing here applies to the audio sink; media3's ExoPlayer scales its
     * output by the volume.
     */
    var volume = 1f
    var playWhenReady = false
        private set
    var playbackState = Player.STATE_IDLE
        private set
    @Volatile var isPlaying = false
        private set
    val mediaItemCount get() = mediaItems.size
    var currentMediaItemIndex = 0
        private set
    val currentMediaItem get() = mediaItems.getOrNull(currentMediaItemIndex)

    fun addListener(listener: Player.Listener) { listeners += listener }
    fun removeListener(listener: Player.Listener) { listeners -= listener }

    /**
     * Only stored: no audio focus is ever requested here, whereas media3's ExoPlayer requests and
     * handles focus when asked to.
     */
    fun setAudioAttributes(audioAttributes: AudioAttributes, handleAudioFocus: Boolean) {
        this.audioAttributes = audioAttributes
        this.handleAudioFocus = handleAudioFocus
    }

    /**
     * Only stored: nothing here reacts to audio becoming noisy, whereas media3's ExoPlayer pauses
     * then.
     */
    fun setHandleAudioBecomingNoisy(handleAudioBecomingNoisy: Boolean) {
        this.handleAudioBecomingNoisy = handleAudioBecomingNoisy
    }

    /** Replaces the playlist; a prepared player loads the new item. */
    fun setMediaItem(mediaItem: MediaItem) {
        unload()
        mediaItems.clear()
        mediaItems += mediaItem
        currentMediaItemIndex = 0
        if (playbackState != Player.STATE_IDLE) {
            setState(Player.STATE_BUFFERING)
            load(mediaItem)
        }
    }

    /** Swaps an item's details in place; the stream keeps playing. */
    fun replaceMediaItem(index: Int, mediaItem: MediaItem) {
        mediaItems[index] = mediaItem
    }

    fun prepare() {
        // With no item this stub stays in STATE_IDLE; media3's ExoPlayer goes to STATE_ENDED on an
        // empty playlist.
        val item = currentMediaItem ?: return
        if (playbackState != Player.STATE_IDLE) return
        setState(Player.STATE_BUFFERING)
        load(item)
    }

    fun play() {
        playWhenReady = true
        updateIsPlaying()
    }

    fun pause() {
        playWhenReady = false
        updateIsPlaying()
    }

    fun stop() {
        unload()
        setState(Player.STATE_IDLE)
    }

    fun release() {
        unload()
        listeners.clear()
        playbackState = Player.STATE_IDLE
        isPlaying = false
    }

    private fun setState(state: Int) {
        if (state == playbackState) return
        playbackState = state
        tell { it.onPlaybackStateChanged(state) }
        updateIsPlaying()
    }

    private fun updateIsPlaying() {
        val playing = playbackState == Player.STATE_READY && playWhenReady
        if (playing == isPlaying) return
        isPlaying = playing
        tell { it.onIsPlayingChanged(playing) }
    }

    private fun tell(event: (Player.Listener) -> Unit) {
        mainHandler.post { listeners.forEach(event) }
    }

    private fun unload() {
        loadGeneration++
        connection?.disconnect()
        connection = null
    }

    /** Reads the item on a loading thread; what it finds is acted on on the main Looper. */
    private fun load(item: MediaItem) {
        val generation = loadGeneration
        val onMain = { action: () -> Unit -> mainHandler.post { if (generation == loadGeneration) action() } }
        thread(isDaemon = true, name = "ExoPlayer stand-in loader") {
            try {
                val uri = item.localConfiguration?.uri ?: throw IOException("The media item has no URI")
                val http = URL(uri.toString()).openConnection() as HttpURLConnection
                connection = http
                http.connectTimeout = TIMEOUT_MS
                http.readTimeout = TIMEOUT_MS
                if (http.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP ${http.responseCode} for $uri")
                val type = http.contentType.orEmpty()
                val rate = Regex("rate=(\\d+)").find(type)?.groupValues?.get(1)?.toInt()
                    ?: throw IOException("Not a raw PCM stream: $type")
                val channels = Regex("channels=(\\d+)").find(type)?.groupValues?.get(1)?.toInt() ?: 1
                audioSink.configure(AudioProcessor.AudioFormat(rate, channels, C.ENCODING_PCM_16BIT))
                onMain { setState(Player.STATE_READY) }
                val bytes = ByteArray(rate * channels * 2 / 10)
                http.inputStream.use { input ->
                    while (generation == loadGeneration) {
                        val read = input.read(bytes)
                        if (read < 0) break
                        // While paused the stream is still read and the bytes are dropped, so
                        // playing again resumes at what arrives next; media3's ExoPlayer stops
                        // feeding the sink and keeps its position.
                        if (isPlaying && read > 0) {
                            audioSink.handleBuffer(ByteBuffer.wrap(bytes.copyOf(read)).order(ByteOrder.LITTLE_ENDIAN))
                        }
                    }
                }
                onMain { setState(Player.STATE_ENDED) }
            } catch (e: IOException) {
                onMain {
                    setState(Player.STATE_IDLE)
                    tell { it.onPlayerError(PlaybackException(e.message, e)) }
                }
            }
        }
    }

    private companion object {
        const val TIMEOUT_MS = 10_000
    }
}
