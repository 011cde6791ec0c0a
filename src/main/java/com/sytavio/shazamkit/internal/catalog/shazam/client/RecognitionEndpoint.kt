/*
 * Describes the one POST request Retrofit builds for matching a signature. The query string is
 * fixed, while the store front segment, headers and body come from each call.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client

import com.sytavio.shazamkit.internal.catalog.shazam.server.model.RequestBody
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

internal interface RecognitionEndpoint {

    @POST(
        "v1/catalog/{storeFront}/match?" +
            "types=shazam-songs" +
            "&include[shazam-songs]=songs" +
            "&include[songs]=music-videos" +
            "&meta=matchOffset,frequencySkew" +
            "&format[resources]=map"
    )
    /**
     * Because this is a suspend function that returns the body directly, any non-2xx status is
     * thrown as HttpException instead of returned.
     */
    suspend fun recognize(
        @Header("Authorization") authorization: String,
        @Header("Content-Type") contentType: String,
        @Header("User-Agent") userAgent: String,
        @Path("storeFront") storeFront: String,
        @Body requestBody: RequestBody
    ): ResponseBody
}
