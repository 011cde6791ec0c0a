/*
 * Runs a signature through the local recognition client and converts the outcome into the public
 * result types. Client failures are mapped to a RecognitionError. A match goes through the
 * injected mapper, while no match yields an empty result carrying a retry delay derived from the
 * signature's duration.
 */
package com.sytavio.shazamkit.internal.catalog.custom.client

import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.RecognitionUseCase
import com.sytavio.shazamkit.internal.catalog.TagId
import com.sytavio.shazamkit.internal.catalog.model.RecognitionError
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientError

internal class LocalClientBasedRecognitionUseCase(
    private val localRecognitionClient: LocalRecognitionClient,
    private val mapLocalRecognitionToRecognitionResult: (Signature, LocalRecognition) -> RecognitionResult,
    private val mapRecognitionClientErrorToRecognitionError: (RecognitionClientError) -> RecognitionError
) : RecognitionUseCase {
    /**
     * Signatures longer than 12000 ms get a retry delay of 0; shorter ones wait their own length
     * plus one second. For example, 5000 ms gives 6000, and exactly 12000 gives 13000.
     */
    private fun nextRetryMs(signature: Signature): Long {
        return if (signature.durationInMs > NO_MATCH_THRESHOLD_MS) {
            0
        } else {
            (signature.durationInMs + MILLIS_IN_SECOND)
        }
    }

    /**
     * Builds an empty match list, passes retryMs as the second argument and fixes the last
     * argument at 0.
     */
    private fun noMatchWithRetryIn(retryMs: Long): RecognitionResult {
        return RecognitionResult(listOf(), retryMs, 0)
    }

    override suspend fun recognize(
        signature: Signature,
        tagId: TagId
    ): ShazamKitResult<RecognitionError, RecognitionResult> =
        when (val result = localRecognitionClient.recognize(signature, tagId)) {
            is ShazamKitResult.Failure -> ShazamKitResult.Failure(
                mapRecognitionClientErrorToRecognitionError(result.reason)
            )
            is ShazamKitResult.Success -> {
                // Only the success branch inspects the recognition, and this when covers both
                // subclasses of the sealed LocalRecognition.
                val mappedRecognitionResult = when (val localRecognition = result.data) {
                    is LocalRecognition.NoMatch -> noMatchWithRetryIn(
                        nextRetryMs(
                            signature
                        )
                    )
                    is LocalRecognition.Match -> mapLocalRecognitionToRecognitionResult(
                        signature,
                        localRecognition
                    )
                }

                ShazamKitResult.Success(mappedRecognitionResult)
            }
        }

    private companion object {
        const val MILLIS_IN_SECOND = 1000
        const val NO_MATCH_THRESHOLD_MS = 12000
    }
}
