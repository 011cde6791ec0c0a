/*
 * Contract for matching a signature under a TagId, reporting failure as a RecognitionError inside
 * the result rather than throwing.
 */
package com.sytavio.shazamkit.internal.catalog

import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.model.RecognitionError
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult

internal interface RecognitionUseCase {
    suspend fun recognize(signature : Signature, tagId: TagId): ShazamKitResult<RecognitionError, RecognitionResult>
}
