/*
 * Joins the result ids with the resource maps in three steps: shazam-song by result id, then
 * catalog song by the shazam-song's song ids, then music video by the song's video ids.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.server.mapper

import com.sytavio.shazamkit.MediaItem
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.model.Match
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.Artwork
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResponseBody
import java.net.URL

/**
 * One match per result whose shazam-song is among the resources, in the results' order. The first
 * related catalog song gives the Apple Music id and URL, its first music video the video URL; a
 * malformed URL throws MalformedURLException.
 */
internal class ResponseBodyToRecognitionResultMapper(
    private val artworkToUrlMapper: (Artwork) -> URL?
) : (Signature, ResponseBody) -> RecognitionResult {

    override fun invoke(signature: Signature, responseBody: ResponseBody): RecognitionResult {
        val resources = responseBody.resources
        // Missing results or matches give an empty list. A result whose id has no shazam-song, or
        // any result when resources are absent, is dropped rather than reported.
        val matches = responseBody.results?.matches.orEmpty().mapNotNull { resultMatch ->
            val shazamSong = resources?.shazamSongs?.byId?.get(resultMatch.id) ?: return@mapNotNull null
            // The first id found in the songs map is taken, not just the first id. For example,
            // with songIds [a, b] and only b in the map, b is used.
            val songId = shazamSong.songIds.firstOrNull { resources.songs?.byId?.containsKey(it) == true }
            val song = songId?.let { resources.songs?.byId?.get(it) }
            // Likewise, the first video id that resolves wins. That video's url may still be null,
            // which leaves videoURL null.
            val musicVideo = song?.musicVideoIds?.firstNotNullOfOrNull { resources.musicVideos?.byId?.get(it) }
            // Speed skew is not passed here; a remote match only sets offset and frequency skew.
            Match(
                offsetInSeconds = resultMatch.meta?.matchOffset,
                frequencySkew = resultMatch.meta?.frequencySkew,
                audioStartTimestamp = signature.audioStartTimestamp,
                mediaItem = MediaItem.mediaItem(
                    shazamId = resultMatch.id,
                    title = shazamSong.title,
                    artist = shazamSong.artist,
                    artworkURL = shazamSong.artwork?.let(artworkToUrlMapper),
                    appleMusicID = songId,
                    appleMusicURL = song?.url?.let(::URL),
                    videoURL = musicVideo?.url?.let(::URL)
                )
            )
        }
        return RecognitionResult(matches)
    }
}
