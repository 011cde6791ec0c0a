package com.brabetro.dono25.shazam

import androidx.media3.exoplayer.audio.DefaultAudioSink

import kotlin.ranges.coerceAtMost

internal class LargerBufferSizeProvider(
	private val baseProvider: DefaultAudioSink.AudioTrackBufferSizeProvider,
) : DefaultAudioSink.AudioTrackBufferSizeProvider {
	
	override fun getBufferSizeInBytes(
		minBufferSizeInBytes: Int,
		encoding: Int,
		outputMode: Int,
		sampleRate: Int,
		channelCount: Int,
		bitrate: Int,
		maxPlaybackSpeed: Double
	): Int {
		// Ask the base provider for a default size
		val defaultSize = baseProvider.getBufferSizeInBytes(
			minBufferSizeInBytes, encoding, outputMode, sampleRate, channelCount, bitrate, maxPlaybackSpeed
		)
		// Return double that size
		return (defaultSize * 2).coerceAtMost(2 * 1024 * 1024) // Cap at 2MB
	}
}
