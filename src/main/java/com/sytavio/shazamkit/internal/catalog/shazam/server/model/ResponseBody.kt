package com.sytavio.shazamkit.internal.catalog.shazam.server.model

import com.google.gson.annotations.SerializedName

/**
 * The match response. results lists the matched shazam-songs ids, best first, each with its meta,
 * or the exceptions raised; resources holds the songs' details as maps keyed by id.
 */
internal data class ResponseBody(
    val results: Results? = null,
    val resources: Resources? = null
) {
    /**
     * Either list may be absent; absent matches count as no match.
     */
    data class Results(
        val matches: List<ResultMatch>? = null,
        val exceptions: List<Exceptions>? = null
    )

    /**
     * id is looked up in resources.shazamSongs; the empty default finds nothing there, so the
     * match is dropped.
     */
    data class ResultMatch(
        val id: String = "",
        val meta: Meta? = null
    )

    /**
     * matchOffset in seconds, frequencySkew in cents.
     */
    data class Meta(
        val matchOffset: Float? = null,
        val frequencySkew: Float? = null
    )

    data class Resources(
        @SerializedName("shazam-songs") val shazamSongs: ShazamSongs? = null,
        val songs: ResourcesSongs? = null,
        @SerializedName("music-videos") val musicVideos: ResourcesMusicVideos? = null
    )
}
