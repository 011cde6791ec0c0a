package com.sytavio.shazamkit.internal.session.streaming

import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.SignatureGenerator

internal interface StreamingSignatureGenerator : SignatureGenerator {

    /**
     * Attempts to get a signature covering at least [durationMs] of audio.
     * A signature of exactly [durationMs] in length or longer is not guaranteed,
     * see the implementation for the minimum supported duration.
     * If a signature covering at least [durationMs] of audio is attempted without this condition
     * being satisfiable, the signature will be null
     */
    suspend fun generateSignatureWithAtLeastDurationMs(durationMs: Long): Signature?
    val audioDurationMs: Long
}
