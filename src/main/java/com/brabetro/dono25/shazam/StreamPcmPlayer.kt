/*
 * Plays a network audio stream with ExoPlayer and hands every decoded PCM buffer, with its format
 * and a wall-clock timestamp in milliseconds, to a caller-supplied callback. start builds a player
 * whose renderers factory puts the tapping processor inside the audio sink, and stop releases it.
 * Both run on the main dispatcher.
 */
package com.brabetro.dono25.shazam

import android.content.Context

import androidx.media3.common.MediaItem
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.exoplayer.ExoPlayer

import java.nio.ByteBuffer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StreamPcmPlayer(
	context: Context,
	private val streamUrl: String,
	private val onPcmBuffer: (ByteBuffer, AudioProcessor.AudioFormat, Long) -> Unit,
	private val playbackVolume: Float = 0f
) {
	private val appContext = context.applicationContext
	private var player: ExoPlayer? = null

	suspend fun start() {
		withContext(Dispatchers.Main.immediate) {
			// Decoded PCM is tapped by the processor inside the audio sink
			val audioProcessor = PcmTapAudioProcessor { buffer, format -> onPcmBuffer(buffer, format, System.currentTimeMillis()) }
			val renderersFactory = PcmRenderersFactory(audioProcessor, appContext)
			val exoPlayer = ExoPlayer.Builder(appContext, renderersFactory).build()
			// With the default of 0f the stream is still decoded and tapped but plays silently.
			exoPlayer.volume = playbackVolume
			exoPlayer.setMediaItem(MediaItem.fromUri(streamUrl))
			exoPlayer.prepare()
			exoPlayer.play()
			player = exoPlayer
		}
	}

	suspend fun stop() {
		withContext(Dispatchers.Main.immediate) {
			// Does nothing if start never ran; clearing the reference lets a later start build a
			// fresh player.
			player?.release()
			player = null
		}
	}
}
