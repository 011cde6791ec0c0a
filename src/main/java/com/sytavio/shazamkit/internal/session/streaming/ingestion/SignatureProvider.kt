/*
 * Exposes the current signature and how much audio it covers.
 */
package com.sytavio.shazamkit.internal.session.streaming.ingestion

import com.sytavio.shazamkit.Signature

internal interface SignatureProvider {
    fun getAudioDurationMs(): Long

    fun getSignature(): Signature
}
