package com.sytavio.shazamkit.internal.session.streaming.ingestion

/**
 * A ring of [size] slots made once by [factory], written by one producer: [next] claims the
 * following sequence, [get] gives its slot and [publish] hands the claimed slot to the readers.
 * Once the ring is full, each claim reuses the slot of the oldest record.
 */
internal class RingBuffer<T>(factory: () -> T, val size: Int) {
    /**
     * Slots are made once and reused, so a reader must be done with a slot before the writer laps
     * it.
     */
    private val slots = List(size) { factory() }
    private val lock = Object()
    /**
     * Only the single producer advances this, so next() takes no lock.
     */
    private var claimedSequence = -1L

    /**
     * The newest published sequence, -1 before the first.
     */
    @Volatile
    var latestPublished = -1L
        private set

    /**
     * Starts the sequences from the beginning, every slot free.
     */
    fun start() {
        // Resets under the same lock awaitPublished waits on, so a waiting reader sees both values
        // together.
        synchronized(lock) {
            claimedSequence = -1L
            latestPublished = -1L
        }
    }

    /**
     * Single producer only, since ++ on this field is not atomic.
     */
    fun next(): Long = ++claimedSequence

    /**
     * With size 4, sequence 10 maps to slot 2.
     */
    operator fun get(sequence: Long): T = slots[(sequence % size).toInt()]

    fun publish() {
        synchronized(lock) {
            // Publishes up to the latest claim, so call it only after the claimed slot is filled.
            latestPublished = claimedSequence
            lock.notifyAll()
        }
    }

    /**
     * Blocks until [sequence] is published and returns the newest published sequence.
     */
    @Throws(InterruptedException::class)
    fun awaitPublished(sequence: Long): Long =
        synchronized(lock) {
            // The loop guards against spurious wakeups and against wakeups for earlier sequences.
            while (latestPublished < sequence) lock.wait()
            // This can be past sequence when several records were published in the meantime.
            latestPublished
        }
}
