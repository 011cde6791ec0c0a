package com.sytavio.shazamkit.internal.session.streaming.ingestion

/**
 * Feeds the audio of the ring buffer into the signature in the background.
 */
internal interface SignatureProducer : SignatureProvider {
    /**
     * Starts reading from the oldest record still held, or else from the latest one; ignored
     * while already producing.
     */
    fun startProducingSignature(seekOldest: Boolean)

    /**
     * Ends the reading begun by startProducingSignature; once stopped, a later start takes effect
     * again.
     */
    fun stopProducingSignature()

    /**
     * Starts the signature over with the audio that comes next.
     */
    fun resetSignature()
}
