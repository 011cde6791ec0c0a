package com.sytavio.shazamkit.internal.catalog.shazam.server.model

/**
 * The shazam-songs resources by id; songIds relate each to catalog songs.
 */
internal class ShazamSongs(val byId: Map<String, ShazamSong>) {
    /**
     * title and artist are never null; the adapter throws when either is missing.
     */
    class ShazamSong(
        val title: String,
        val artist: String,
        val artwork: Artwork?,
        val songIds: List<String>
    )
}
