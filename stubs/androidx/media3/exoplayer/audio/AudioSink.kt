// Stand-in for media3's AudioSink and DefaultAudioSink (androidx.media3:media3-exoplayer), which
// cannot be had here. The sink hands each PCM buffer through its audio processors; nothing is
// sounded, as there is no audio device. Called members only.
package androidx.media3.exoplayer.audio

import android.content.Context
import androidx.media3.common.audio.AudioProcessor
import java.nio.ByteBuffer

interface AudioSink {
    fun configure(inputFormat: AudioProcessor.AudioFormat)

    fun handleBuffer(buffer: ByteBuffer)
}

class DefaultAudioSink private constructor(private val audioProcessors: Array<AudioProcessor>) : AudioSink {
    fun interface AudioTrackBufferSizeProvider {
        fun getBufferSizeInBytes(
            minBufferSizeInBytes: Int,
            encoding: Int,
            outputMode: Int,
            sampleRate: Int,
            channelCount: Int,
            bitrate: Int,
            maxPlaybackSpeed: Double
        ): Int

        companion object {
            /** Four times the device minimum, at least 250 ms of 16-bit PCM. */
            val DEFAULT = AudioTrackBufferSizeProvider { minBufferSizeInBytes, _, _, sampleRate, channelCount, _, maxPlaybackSpeed ->
                maxOf(minBufferSizeInBytes * 4, (sampleRate * channelCount * 2 / 4 * maxPlaybackSpeed).toInt())
            }
        }
    }

    class Builder(context: Context) {
        private var audioProcessors = emptyArray<AudioProcessor>()

        fun setEnableFloatOutput(enableFloatOutput: Boolean) = this
        fun setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams: Boolean) = this
        fun setAudioProcessors(audioProcessors: Array<AudioProcessor>) = apply { this.audioProcessors = audioProcessors }
        /**
         * This is ignored, since nothing here sizes an AudioTrack, so the provider is never
         * called.
         */
        fun setAudioTrackBufferSizeProvider(provider: AudioTrackBufferSizeProvider) = this
        fun build() = DefaultAudioSink(audioProcessors)
    }

    override fun configure(inputFormat: AudioProcessor.AudioFormat) {
        audioProcessors.fold(inputFormat) { format, processor -> processor.configure(format) }
    }

    override fun handleBuffer(buffer: ByteBuffer) {
        audioProcessors.fold(buffer) { input, processor -> processor.queueInput(input); processor.getOutput() }
    }
}
