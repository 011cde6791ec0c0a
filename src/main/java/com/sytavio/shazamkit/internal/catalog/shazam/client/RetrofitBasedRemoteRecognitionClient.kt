/*
 * Posts an audio signature to the catalog match endpoint and turns outcomes into result values
 * instead of exceptions. Construction builds Gson with custom resource adapters, then Retrofit
 * over a timeout-limited OkHttp client. Each recognize call switches to the IO dispatcher, encodes
 * the signature as a data URI, and adds a freshly fetched token and store front. Server-reported
 * exceptions, HTTP errors and other throwables are then mapped to Failure.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client

import android.util.Base64
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sytavio.shazamkit.DeveloperTokenProvider
import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.TagId
import com.sytavio.shazamkit.internal.catalog.shazam.client.serialization.ResourceMusicVideosTypeAdapter
import com.sytavio.shazamkit.internal.catalog.shazam.client.serialization.ResourceSongsTypeAdapter
import com.sytavio.shazamkit.internal.catalog.shazam.client.serialization.ShazamSongsTypeAdapter
import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.StoreFrontProvider
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.Exceptions
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.RequestBody
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResourcesMusicVideos
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResourcesSongs
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResponseBody
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ShazamSongs
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.Signature as ModelSignature
import com.sytavio.shazamkit.internal.extensions.throwIfCancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.util.concurrent.TimeUnit

/**
 * @throws MalformedURLException if the base URL is malformed.
 */
internal class RetrofitBasedRemoteRecognitionClient @Throws(MalformedURLException::class) constructor(
    baseUrlProvider: BaseUrlProvider,
    private val developerTokenProvider: DeveloperTokenProvider,
    private val storeFrontProvider: StoreFrontProvider,
    private val mapNoMatchErrorsToRecognitionClientError: (List<Exceptions>) -> RecognitionClientError
) : RemoteRecognitionClient {

    /**
     * Adapters registered by type hierarchy also cover subclasses. Retrofit captures this instance
     * at build time, so it must be initialised first, and reassigning it later has no effect on
     * decoding.
     */
    var gson: Gson = GsonBuilder()
        .registerTypeHierarchyAdapter(ShazamSongs::class.java, ShazamSongsTypeAdapter())
        .registerTypeHierarchyAdapter(ResourcesSongs::class.java, ResourceSongsTypeAdapter())
        .registerTypeHierarchyAdapter(
            ResourcesMusicVideos::class.java,
            ResourceMusicVideosTypeAdapter()
        )
        .create()

    /**
     * Built once in the constructor, which is the only place provideBaseUrl is called.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(baseUrlProvider.provideBaseUrl())
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(createClient())
        .build()

    /**
     * Runs during retrofit initialisation. Timeouts are in seconds: 30 to connect and 40 per read
     * or write.
     */
    private fun createClient(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(TIMEOUT_CONNECT, TimeUnit.SECONDS)
        .readTimeout(TIMEOUT_READ, TimeUnit.SECONDS)
        .writeTimeout(TIMEOUT_WRITE, TimeUnit.SECONDS)
        .build()

    /**
     * The encoding and the network call run on the IO dispatcher.
     */
    override suspend fun recognize(
        signature: Signature,
        tagId: TagId
    ): ShazamKitResult<RecognitionClientError, ResponseBody> =
        withContext(Dispatchers.IO) {

            val endpoint = retrofit.create(RecognitionEndpoint::class.java)

            // Base64.DEFAULT wraps its output with line breaks, and removing them keeps the data
            // URI on a single line.
            val encodedSignature = Base64
                .encodeToString(signature.dataRepresentation, Base64.DEFAULT)
                .replace("\n", "")

            val modelSignature = ModelSignature("data:audio/vnd.shazam.sig;base64,$encodedSignature")
            // runCatching catches every Throwable, including CancellationException, so each
            // failure is passed to throwIfCancellationException before fold maps it to Success or
            // Failure.
            runCatching { suspendRecognition(endpoint, modelSignature) }
                .onFailure { it.throwIfCancellationException() }
                .fold(
                    ::mapSuccess,
                    { ShazamKitResult.Failure(mapToClientError(it)) }
                )
        }

    /**
     * The token and store front are fetched anew for each request.
     */
    private suspend fun suspendRecognition(endpoint: RecognitionEndpoint, modelSignature: ModelSignature): ResponseBody {
        return endpoint.recognize(
            authorization = "Bearer ${developerTokenProvider.provideDeveloperToken().token}",
            userAgent = "ShazamKit/2.1.1 Android",
            contentType = "application/json; charset=utf-8",
            requestBody = RequestBody(modelSignature),
            storeFront = storeFrontProvider.provideStoreFront().id
        )
    }

    /**
     * A parsed body can still report failure: a non-empty exceptions list gives Failure, while
     * null results or null exceptions count as empty and give Success.
     */
    private fun mapSuccess(responseBody: ResponseBody): ShazamKitResult<RecognitionClientError, ResponseBody> {
        val exceptions = responseBody.results?.exceptions ?: emptyList()
        return if (exceptions.isEmpty()) {
            ShazamKitResult.Success(data = responseBody)
        } else {
            ShazamKitResult.Failure(mapNoMatchErrorsToRecognitionClientError(exceptions))
        }
    }

    /**
     * Only HttpException carries a status code. Timeouts, I/O and JSON parsing errors fall to
     * UNKNOWN, and the throwable is kept as the cause.
     */
    private fun mapToClientError(throwable: Throwable): RecognitionClientError {
        return when (throwable) {
            is HttpException -> RecognitionClientError(
                type = errorType(fromHttpCode = throwable.code()),
                cause = throwable
            )
            else -> RecognitionClientError(
                type = RecognitionClientErrorType.UNKNOWN,
                cause = throwable
            )
        }
    }

    /**
     * For example, 503 gives SERVER_ERROR, 401 gives UNAUTHORIZED, and 404 or 400 gives UNKNOWN.
     * The 5xx range is checked first.
     */
    private fun errorType(fromHttpCode: Int) = when {
        (fromHttpCode in 500 until 600) -> RecognitionClientErrorType.SERVER_ERROR
        (fromHttpCode == HttpURLConnection.HTTP_UNAUTHORIZED) -> RecognitionClientErrorType.UNAUTHORIZED
        else -> RecognitionClientErrorType.UNKNOWN
    }

    private companion object {

        const val TIMEOUT_CONNECT = 30L

        const val TIMEOUT_READ = 40L

        const val TIMEOUT_WRITE = 40L
    }
}
