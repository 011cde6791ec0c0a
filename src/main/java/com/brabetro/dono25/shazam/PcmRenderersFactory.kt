package com.brabetro.dono25.shazam

import android.content.Context

import androidx.media3.common.audio.AudioProcessor
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink

internal class PcmRenderersFactory(
	private val audioProcessor: PcmTapAudioProcessor, // Accept a processor instance
	context: Context
) : DefaultRenderersFactory(context) {
	
	/**
	 * Float output and playback params are forced off whatever the flags say, so the tap processor
	 * always sees integer PCM.
	 */
	protected override fun buildAudioSink(
		context: Context,
		enableFloatOutput: Boolean,
		enableAudioTrackPlaybackParams: Boolean
	): AudioSink {
		// Wrap the default provider to get a larger buffer size.
		val baseProvider = DefaultAudioSink.AudioTrackBufferSizeProvider.DEFAULT
		val largerBufferProvider = LargerBufferSizeProvider(baseProvider)
		
		// The tap processor is the only audio processor in the sink, so every decoded buffer
		// passes through it before output.
		return DefaultAudioSink.Builder(context)
			.setEnableFloatOutput(false)
			.setEnableAudioTrackPlaybackParams(false)
			.setAudioProcessors(arrayOf<AudioProcessor>(audioProcessor)) // Wire in our processor
			.setAudioTrackBufferSizeProvider(largerBufferProvider) // Provide a larger buffer
			.build()
	}
}
