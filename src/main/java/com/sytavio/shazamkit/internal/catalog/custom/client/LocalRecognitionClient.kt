/*
 * Declares the suspending recognition call used by the local use case, returning either a
 * LocalRecognition or a RecognitionClientError.
 */
package com.sytavio.shazamkit.internal.catalog.custom.client

import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.TagId
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientError

internal interface LocalRecognitionClient {
    suspend fun recognize(signature: Signature, tagId: TagId): ShazamKitResult<RecognitionClientError, LocalRecognition>
}
