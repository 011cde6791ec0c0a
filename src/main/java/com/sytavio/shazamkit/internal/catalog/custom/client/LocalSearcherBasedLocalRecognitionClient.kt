/*
 * Adapts a LocalSearcher to the LocalRecognitionClient contract. It runs the search on the
 * injected dispatcher and turns any thrown error into a client error result instead of letting it
 * escape.
 */
package com.sytavio.shazamkit.internal.catalog.custom.client

import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.TagId
import com.sytavio.shazamkit.internal.catalog.custom.LocalSearcher
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientError
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientErrorType
import com.sytavio.shazamkit.internal.extensions.mapError
import com.sytavio.shazamkit.internal.extensions.throwIfCancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class LocalSearcherBasedLocalRecognitionClient(
    private val localSearcher: LocalSearcher,
    private val dispatcherDefault: CoroutineDispatcher
) : LocalRecognitionClient {

    override suspend fun recognize(
        signature: Signature,
        tagId: TagId
    ): ShazamKitResult<RecognitionClientError, LocalRecognition> {
        // Switching to the injected dispatcher keeps the search off the caller's context.
        return withContext(dispatcherDefault) {
            // Failures first go to throwIfCancellationException in the onFailure step. mapError
            // then wraps whatever remains as a LOCAL_RECOGNITION_ERROR carrying the original
            // throwable.
            runCatching {
                localSearcher.search(signature)
            }.onFailure(Throwable::throwIfCancellationException)
                .mapError {
                    RecognitionClientError(RecognitionClientErrorType.LOCAL_RECOGNITION_ERROR, it)
                }
        }
    }
}
