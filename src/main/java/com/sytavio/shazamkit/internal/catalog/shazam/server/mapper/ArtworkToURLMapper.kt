/*
 * Turns an artwork's URL template into a concrete URL by filling the width, height and format
 * placeholders. Height is capped at 800, and width is scaled by the same ratio. A blank template,
 * or one that needs a missing dimension, yields null instead of a URL.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.server.mapper

import com.sytavio.shazamkit.internal.catalog.shazam.server.model.Artwork
import java.net.URL

/**
 * Substitute the correct size and the correct format for the image.
 */
internal object ArtworkToURLMapper : (Artwork) -> URL? {

    private const val MAX_HEIGHT = 800
    private const val HEIGHT_TOKEN = "{h}"
    private const val WIDTH_TOKEN = "{w}"
    private const val FORMAT_TOKEN = "{f}"
    private const val FORMAT = "jpg"

    /**
     * Because invoke checks this first, a token without its matching dimension returns null rather
     * than reaching the require in replaceTokenIfPresent.
     */
    private fun isInvalidArtwork(artwork: Artwork): Boolean {
        val artworkURL = artwork.url.orEmpty()
        if (artworkURL.isBlank()) {
            return true
        }

        return (artworkURL.contains(WIDTH_TOKEN) && artwork.width == null) ||
            (artworkURL.contains(HEIGHT_TOKEN) && artwork.height == null)
    }

    private fun String.replaceTokenIfPresent(token: String, value: Int?): String {
        return if (contains(token)) {
            require(value != null) { "String contained $token but no replacement was passed" }
            replace(token, value.toString())
        } else {
            this
        }
    }

    override fun invoke(artwork: Artwork): URL? {
        if (isInvalidArtwork(artwork)) {
            return null
        }
        val templateUrl = requireNotNull(artwork.url)
        val constrainedHeight = artwork.height?.coerceAtMost(MAX_HEIGHT)
        // For example, height 1600 and width 1200 give a ratio of 0.5, so the height becomes 800
        // and the width 600. Any height at or below 800 keeps a ratio of 1.
        val aspectRatio = artwork.height
            ?.let { it.coerceAtMost(MAX_HEIGHT).toFloat() / it }
            ?: 1F
        val constrainedWidth = artwork.width?.let { (it * aspectRatio).toInt() }

        val artworkUrl = templateUrl
            .replaceTokenIfPresent(WIDTH_TOKEN, constrainedWidth)
            .replaceTokenIfPresent(HEIGHT_TOKEN, constrainedHeight)
            .replace(FORMAT_TOKEN, FORMAT)

        // Throws MalformedURLException if the filled-in template is not a valid URL.
        return URL(artworkUrl)
    }
}
