package com.sytavio.shazamkit.internal.catalog.shazam.server.model

/**
 * The catalog songs by id; musicVideoIds relate each to music videos.
 */
internal class ResourcesSongs(val byId: Map<String, Song>) {
    /**
     * musicVideoIds keep the response's order; the first id with a resource gives the video URL.
     */
    class Song(
        val url: String?,
        val musicVideoIds: List<String>
    )
}
