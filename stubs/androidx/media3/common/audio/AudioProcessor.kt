// Stand-in for media3's AudioProcessor and BaseAudioProcessor (androidx.media3:media3-common), which
// cannot be had here: the processor chain the stand-in audio sink hands PCM through. Called members only.
package androidx.media3.common.audio

import java.nio.ByteBuffer
import java.nio.ByteOrder

interface AudioProcessor {
    class AudioFormat(val sampleRate: Int, val channelCount: Int, val encoding: Int)

    /** Takes the format of the input to come and gives the format of the output. */
    fun configure(inputAudioFormat: AudioFormat): AudioFormat

    fun queueInput(inputBuffer: ByteBuffer)

    /** The output of the input queued so far; empty once read. */
    fun getOutput(): ByteBuffer
}

abstract class BaseAudioProcessor : AudioProcessor {
    protected lateinit var inputAudioFormat: AudioProcessor.AudioFormat
    private var buffer: ByteBuffer = EMPTY
    private var outputBuffer: ByteBuffer = EMPTY

    protected abstract fun onConfigure(inputAudioFormat: AudioProcessor.AudioFormat): AudioProcessor.AudioFormat

    /**
     * This takes effect at once, where media3 applies a new format only on flush(), which this
     * stub lacks.
     */
    override fun configure(inputAudioFormat: AudioProcessor.AudioFormat): AudioProcessor.AudioFormat {
        this.inputAudioFormat = inputAudioFormat
        return onConfigure(inputAudioFormat)
    }

    override fun getOutput(): ByteBuffer = outputBuffer.also { outputBuffer = EMPTY }

    /** A buffer of [size] bytes, in native order, that becomes the output. */
    protected fun replaceOutputBuffer(size: Int): ByteBuffer {
        if (buffer.capacity() < size) buffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder())
        buffer.clear().limit(size)
        outputBuffer = buffer
        return buffer
    }

    private companion object {
        val EMPTY: ByteBuffer = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder())
    }
}
