package com.sytavio.shazamkit.internal.session.streaming.ingestion

/**
 * A chunk of recorded audio data
 *
 * @property data Byte data for this frame of audio
 * @property meaningfulLengthInBytes How many bytes are meaningful in data; any bytes of `data` beyond this length
 * should be ignored
 * @property timestampInMs Timestamp of this audio chunk, in ms
 */
internal class AudioChunk(dataSize: Int) {
    var data: ByteArray
    var meaningfulLengthInBytes: Int
    var timestampInMs = 0L

    init {
        data = ByteArray(dataSize)
        // Defaults to the full buffer; a reader may shrink it when fewer bytes were written.
        meaningfulLengthInBytes = dataSize
    }
}
