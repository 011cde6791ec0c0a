// Stand-in for media3's MediaItem and MediaMetadata (androidx.media3:media3-common), which cannot be
// had here: plain holders of what the app sets on them. Called members only.
package androidx.media3.common

import android.net.Uri

class MediaItem private constructor(
    val mediaId: String,
    val localConfiguration: LocalConfiguration?,
    val mediaMetadata: MediaMetadata
) {
    /**
     * Holds only the parsed URI; media3's LocalConfiguration also carries a MIME type and other
     * settings, which this stub has no setters for.
     */
    class LocalConfiguration(val uri: Uri)

    class Builder {
        private var mediaId = ""
        private var uri: String? = null
        private var mediaMetadata = MediaMetadata.Builder().build()

        fun setMediaId(mediaId: String) = apply { this.mediaId = mediaId }
        fun setUri(uri: String?) = apply { this.uri = uri }
        fun setMediaMetadata(mediaMetadata: MediaMetadata) = apply { this.mediaMetadata = mediaMetadata }
        fun build() = MediaItem(mediaId, uri?.let { LocalConfiguration(Uri.parse(it)) }, mediaMetadata)
    }

    companion object {
        fun fromUri(uri: String): MediaItem = Builder().setUri(uri).build()
    }
}

class MediaMetadata private constructor(builder: Builder) {
    val title = builder.title
    val displayTitle = builder.displayTitle
    val artist = builder.artist
    val subtitle = builder.subtitle
    val description = builder.description
    val station = builder.station
    val mediaType = builder.mediaType
    val isBrowsable = builder.isBrowsable
    val isPlayable = builder.isPlayable
    val artworkUri = builder.artworkUri
    val artworkData = builder.artworkData
    val artworkDataType = builder.artworkDataType

    class Builder {
        internal var title: CharSequence? = null
        internal var displayTitle: CharSequence? = null
        internal var artist: CharSequence? = null
        internal var subtitle: CharSequence? = null
        internal var description: CharSequence? = null
        internal var station: CharSequence? = null
        internal var mediaType: Int? = null
        internal var isBrowsable: Boolean? = null
        internal var isPlayable: Boolean? = null
        internal var artworkUri: Uri? = null
        internal var artworkData: ByteArray? = null
        internal var artworkDataType: Int? = null

        fun setTitle(title: CharSequence?) = apply { this.title = title }
        fun setDisplayTitle(displayTitle: CharSequence?) = apply { this.displayTitle = displayTitle }
        fun setArtist(artist: CharSequence?) = apply { this.artist = artist }
        fun setSubtitle(subtitle: CharSequence?) = apply { this.subtitle = subtitle }
        fun setDescription(description: CharSequence?) = apply { this.description = description }
        fun setStation(station: CharSequence?) = apply { this.station = station }
        fun setMediaType(mediaType: Int?) = apply { this.mediaType = mediaType }
        fun setIsBrowsable(isBrowsable: Boolean?) = apply { this.isBrowsable = isBrowsable }
        fun setIsPlayable(isPlayable: Boolean?) = apply { this.isPlayable = isPlayable }
        fun setArtworkUri(artworkUri: Uri?) = apply { this.artworkUri = artworkUri }
        /**
         * Keeps the array it is given, so later writes to that array show in built metadata;
         * media3's builder stores a copy.
         */
        fun setArtworkData(artworkData: ByteArray?, artworkDataType: Int?) = apply {
            this.artworkData = artworkData
            this.artworkDataType = artworkDataType
        }
        fun build() = MediaMetadata(this)
    }

    companion object {
        const val MEDIA_TYPE_FOLDER_MIXED = 20
        const val MEDIA_TYPE_RADIO_STATION = 10
        const val PICTURE_TYPE_FRONT_COVER = 3
    }
}
