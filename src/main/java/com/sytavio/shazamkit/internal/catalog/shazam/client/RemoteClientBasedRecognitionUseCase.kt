/*
 * Adapts the remote client to the recognition use case by forwarding the signature and tag id,
 * then converting the outcome with the two injected mappers. Client errors become recognition
 * errors. A response body becomes a recognition result, and the original signature is passed along
 * so the result mapper can use it.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client

import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.RecognitionUseCase
import com.sytavio.shazamkit.internal.catalog.TagId
import com.sytavio.shazamkit.internal.catalog.model.RecognitionError
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResponseBody

internal class RemoteClientBasedRecognitionUseCase(
    private val recognitionClient: RemoteRecognitionClient,
    private val mapResponseBodyToRecognitionResult: (Signature, ResponseBody) -> RecognitionResult,
    private val mapRecognitionClientErrorToRecognitionError: (RecognitionClientError) -> RecognitionError
) : RecognitionUseCase {

    /**
     * Success and Failure are the only branches, and each is rewrapped in the same variant.
     */
    override suspend fun recognize(
        signature: Signature,
        tagId: TagId
    ): ShazamKitResult<RecognitionError, RecognitionResult> =
        when (val result = recognitionClient.recognize(signature, tagId)) {
            is ShazamKitResult.Failure -> ShazamKitResult.Failure(
                mapRecognitionClientErrorToRecognitionError(result.reason)
            )
            is ShazamKitResult.Success -> ShazamKitResult.Success(
                mapResponseBodyToRecognitionResult(signature, result.data)
            )
        }
}
