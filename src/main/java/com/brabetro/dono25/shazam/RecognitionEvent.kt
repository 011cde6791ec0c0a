/*
 * Outcomes a recognition flow can report: a match with optional track details, an error, or a
 * status message.
 */
package com.brabetro.dono25.shazam

sealed interface RecognitionEvent {
    data class Match(val title: String?, val artist: String?, val artworkUrl: String?, val shazamId: String?): RecognitionEvent
    data class Error(val message: String): RecognitionEvent
    data class Status(val message: String): RecognitionEvent
}
