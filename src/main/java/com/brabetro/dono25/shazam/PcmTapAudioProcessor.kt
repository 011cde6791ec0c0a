/*
 * Passes audio through unchanged while letting a callback see each non-empty input buffer and its
 * format before the bytes are copied out.
 */
package com.brabetro.dono25.shazam

import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.audio.BaseAudioProcessor
import androidx.media3.common.util.UnstableApi
import java.nio.ByteBuffer

@OptIn(UnstableApi::class)
class PcmTapAudioProcessor(
    private val onPcm16Buffer: (ByteBuffer, AudioProcessor.AudioFormat) -> Unit
) : BaseAudioProcessor() {

    override fun onConfigure(inputAudioFormat: AudioProcessor.AudioFormat): AudioProcessor.AudioFormat {
        return inputAudioFormat
    }

    override fun queueInput(inputBuffer: ByteBuffer) {
        if (!inputBuffer.hasRemaining()) return

        // Provide a read-only view to observers
        val observerView = inputBuffer.asReadOnlyBuffer()
        // The view has its own position, so the callback reading it does not consume the input.
        onPcm16Buffer(observerView, inputAudioFormat)

        // Pass-through to output
        val output = replaceOutputBuffer(inputBuffer.remaining())
        // put drains inputBuffer, marking it consumed, and flip makes the copy readable
        // downstream.
        output.put(inputBuffer)
        output.flip()
    }
}
