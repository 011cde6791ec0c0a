package com.sytavio.shazamkit.internal.catalog.custom.mapper

import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.custom.client.LocalRecognition
import com.sytavio.shazamkit.internal.catalog.model.Match
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult

/**
 * A local match gives one match per media item of the found signature, all with its skews and
 * offset (milliseconds turned to seconds) and the query's start timestamp.
 */
internal object LocalRecognitionToRecognitionResultMapper : (Signature, LocalRecognition) -> RecognitionResult {
    /**
     * A match whose media item set is empty also gives an empty result, as NoMatch does.
     */
    override fun invoke(signature: Signature, localRecognition: LocalRecognition): RecognitionResult =
        when (localRecognition) {
            is LocalRecognition.NoMatch -> RecognitionResult(emptyList())
            is LocalRecognition.Match -> RecognitionResult(localRecognition.mediaItems.map { mediaItem ->
                Match(
                    offsetInSeconds = localRecognition.offsetInMs?.div(MILLIS_IN_SECOND),
                    speedSkew = localRecognition.speedSkew,
                    frequencySkew = localRecognition.frequencySkew,
                    audioStartTimestamp = signature.audioStartTimestamp,
                    mediaItem = mediaItem
                )
            })
        }

    /**
     * Float division: an offsetInMs of 1500 becomes an offsetInSeconds of 1.5, and a null offset
     * stays null.
     */
    private const val MILLIS_IN_SECOND = 1000f
}
