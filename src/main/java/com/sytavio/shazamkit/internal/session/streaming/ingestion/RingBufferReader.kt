package com.sytavio.shazamkit.internal.session.streaming.ingestion

/**
 * Reads the records of a [RingBuffer] in order, one reader a buffer.
 */
internal class RingBufferReader<T>(private val ringBuffer: RingBuffer<T>) {
    /**
     * One reader per buffer, since this position is not synchronized.
     */
    private var nextSequence = 0L

    /**
     * Moves to the oldest record still held, skipping [margin] of the oldest once the ring is full,
     * as the writer reuses those next.
     */
    fun seekOldest(margin: Int) {
        // With size 8, latestPublished 19 and margin 2, this gives 14, skipping 12 and 13, which
        // the writer reuses next.
        nextSequence = maxOf(0L, ringBuffer.latestPublished + 1 - ringBuffer.size + margin)
    }

    /**
     * Moves back so that the [records] latest published records are read next.
     */
    fun seekBackFromLatest(records: Int) {
        // With records 3 and latestPublished 9, reading starts at 7 and gives 7, 8, 9.
        nextSequence = maxOf(0L, ringBuffer.latestPublished + 1 - records)
    }

    /**
     * Blocks until the next record is published. A reader the writer has lapped moves on to the
     * oldest record still held.
     */
    @Throws(InterruptedException::class)
    fun read(): T {
        val latest = ringBuffer.awaitPublished(nextSequence)
        // Lapped: with size 8 and latest 20, sequences 12 and below are overwritten, so reading
        // resumes at 13.
        if (nextSequence <= latest - ringBuffer.size) {
            nextSequence = latest - ringBuffer.size + 1
        }
        // Once the writer laps it, the returned slot can be rewritten.
        return ringBuffer[nextSequence++]
    }
}
