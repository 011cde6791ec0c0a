package com.sytavio.shazamkit

import java.net.URL

/**
 *  A media item described by a map of parameters.
 */
open class MediaItem constructor(private val parameters: Map<String, Any>) {

    /**
     * Shares the other item's parameter map instead of rebuilding it, so a MatchedMediaItem
     * exposes exactly the same keys as the item it wraps.
     */
    constructor(mediaItem: MediaItem) : this(parameters = mediaItem.parameters)

    companion object {
        /// The Apple Music ID that represents this media.
        const val APPLE_MUSIC_ID = "sh_appleMusicID"

        /// The URL to play this media item on Apple Music.
        const val APPLE_MUSIC_URL = "sh_appleMusicURL"

        /// The name of the media artist.
        const val ARTIST = "sh_artist"

        /// A URI to the artwork image.
        const val ARTWORK_URL = "sh_artworkURL"

        /// A boolean value that indicates whether the content has explicit lyrics.
        const val EXPLICIT_CONTENT = "sh_explicitContent"

        /// The list of frequency skew ranges.
        const val FREQUENCY_SKEW_RANGES = "sh_frequencySkewRanges"

        /// The genres that the media item belongs to.
        const val GENRES = "sh_genres"

        /// The ISRC that represents this song.
        const val ISRC_CODE = "sh_isrc"

        /// The Shazam ID that represents this media.
        const val SHAZAM_ID = "sh_shazamID"

        /// The media's subtitle.
        const val SUBTITLE = "sh_subtitle"

        /// The list of matched time ranges.
        const val TIME_RANGES = "sh_timeRanges"

        /// The media's title.
        const val TITLE = "sh_title"

        /// A URI to play as video on Apple Music.
        const val VIDEO_URL = "sh_videoURL"

        /// The website's URL that represents this media on Shazam.
        const val WEB_URL = "sh_webURL"

        @Suppress("FunctionName")
        internal fun mediaItem(
            shazamId: String? = null,
            title: String? = null,
            subtitle: String? = null,
            artist: String? = null,
            webURL: URL? = null,
            appleMusicURL: URL? = null,
            appleMusicID: String? = null,
            artworkURL: URL? = null,
            videoURL: URL? = null,
            genres: List<String> = listOf(),
            explicitContent: Boolean? = null,
            isrc: String? = null,
            timeRanges: List<HalfClosedDoubleRange>? = null,
        ): MediaItem {
            // Null arguments are left out rather than stored, so getters can treat a missing key
            // as "not present".
            val params = mutableMapOf<String, Any>().apply {
                if (shazamId != null) put(SHAZAM_ID, shazamId)
                if (title != null) put(TITLE, title)
                if (subtitle != null) put(SUBTITLE, subtitle)
                if (artist != null) put(ARTIST, artist)
                if (webURL != null) put(WEB_URL, webURL)
                if (appleMusicURL != null) put(APPLE_MUSIC_URL, appleMusicURL)
                if (appleMusicID != null) put(APPLE_MUSIC_ID, appleMusicID)
                if (artworkURL != null) put(ARTWORK_URL, artworkURL)
                if (videoURL != null) put(VIDEO_URL, videoURL)
                // genres is non-null, so this always puts a list, even an empty one. Every item
                // built here therefore has a GENRES key.
                if (genres != null) put(GENRES, genres)
                if (explicitContent != null) put(EXPLICIT_CONTENT, explicitContent)
                if (isrc != null) put(ISRC_CODE, isrc)
                if (timeRanges != null) put(TIME_RANGES, timeRanges.map { listOf(it.lowerBound, it.upperBound) })
            }.toMap()
            return MediaItem(params)
        }
    }

    ///The Shazam ID that represents this media item. Returns null if this is not present.
    val shazamID
        get() = parameters[SHAZAM_ID]?.toString()

    ///The media's title. Returns null if this property is not present.
    val title
        get() = parameters[TITLE]?.toString()

    ///The media's subtitle. Returns null if this property is not present.
    val subtitle
        get() = parameters[SUBTITLE]?.toString()

    ///The name of the media artist. Returns null if this property is not present.
    val artist
        get() = parameters[ARTIST]?.toString()

    ///The website's URL that represents this media on Shazam. Returns null if this property is not present.
    val webURL
        get() = asURLOrNull(parameters[WEB_URL])

    ///The URL to play this media item on Apple Music.
    val appleMusicURL
        get() = asURLOrNull(parameters[APPLE_MUSIC_URL])

    ///The Apple Music ID that represents this media item. Returns null if this property is not present.
    val appleMusicID
        get() = parameters[APPLE_MUSIC_ID]?.toString()

    ///A URI to the artwork image. Returns null if this property is not present.
    val artworkURL
        get() = asURLOrNull(parameters[ARTWORK_URL])

    ///A URI to play as video on Apple Music. Returns null if this property is not present.
    val videoURL
        get() = asURLOrNull(parameters[VIDEO_URL])

    ///The genres that the media item belongs to. Returns empty if this property is not present.
    val genres
        /**
         * A stored list is returned as it is. Any other stored value becomes a one-element list of
         * its string form. A missing key gives an empty list.
         */
        @Suppress("UNCHECKED_CAST")
        get () = parameters[GENRES] as? List<String> ?: listOfNotNull(parameters[GENRES]?.toString())

    ///A boolean value that indicates whether the content has explicit lyrics. Returns null if this property is not present.
    val explicitContent
        get() = parameters[EXPLICIT_CONTENT]?.toString()?.toBoolean()

    ///The ISRC that represents this song. Returns null if this property is not present.
    val isrc
        get() = parameters[ISRC_CODE]?.toString()

    ///The list of matched time ranges. Empty if this property is not present.
    val timeRanges
        get() = parameters[TIME_RANGES]?.runCatching {
            (this as? List<*>)?.map {
                // Each element must be a list of at least two Numbers. A non-list element, a short
                // list or a non-number throws, and runCatching then turns the whole result into an
                // empty list instead of a partial one. For example, [[1, 2.5]] gives one range
                // from 1.0 to 2.5.
                val list = it as List<*>
                HalfClosedDoubleRange(
                    (list[0] as Number).toDouble(),
                    (list[1] as Number).toDouble(),
                )
            } ?: listOf()
        }?.getOrDefault(listOf()) ?: listOf()

    ///The list of frequency skew ranges. Empty if this property is not present.
    val frequencySkewRanges
        get() = parameters[FREQUENCY_SKEW_RANGES]?.runCatching{
            (this as? List<*>)?.map {
                // Parsed the same way as timeRanges. Any malformed entry makes the whole list
                // empty.
                val list = it as List<*>
                HalfClosedDoubleRange(
                    (list[0] as Number).toDouble(),
                    (list[1] as Number).toDouble(),
                )
            } ?: listOf()
        }?.getOrDefault(listOf()) ?: listOf()

    /**
     * Gives raw access to any key, including ones without a typed getter, such as
     * FREQUENCY_SKEW_RANGES.
     */
    operator fun get(key: String): Any? {
        return parameters[key]
    }

    /**
     * The exact-class check keeps a MediaItem from ever equaling a MatchedMediaItem with the same
     * parameters, so equality stays symmetric with the subclass override.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MediaItem

        if (parameters != other.parameters) return false

        return true
    }

    override fun hashCode(): Int {
        return parameters.hashCode()
    }

    override fun toString(): String {
        return "MediaItem($parameters)"
    }

    /**
     * Any value whose string form is not a valid URL gives null instead of throwing.
     */
    private fun asURLOrNull(value: Any?): URL? {
        return runCatching { value?.toString()?.let { URL(it) } }.getOrNull()
    }
}
