/*
 * Contract for sending a signature with its tag id to a remote service, returning either the raw
 * response body or a client error instead of throwing.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client

import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.TagId
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResponseBody

// Recognition against remote server
internal interface RemoteRecognitionClient {
    suspend fun recognize(
        signature: Signature,
        tagId: TagId
    ): ShazamKitResult<RecognitionClientError, ResponseBody>
}
