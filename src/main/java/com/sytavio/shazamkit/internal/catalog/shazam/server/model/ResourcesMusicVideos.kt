package com.sytavio.shazamkit.internal.catalog.shazam.server.model

/**
 * The music videos by id.
 */
internal class ResourcesMusicVideos(val byId: Map<String, MusicVideo>) {
    /**
     * url is null when the response leaves it out.
     */
    class MusicVideo(val url: String?)
}
