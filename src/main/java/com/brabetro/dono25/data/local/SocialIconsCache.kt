/*
 * Stores a list of social links as a JSON map in private SharedPreferences and downloads each
 * link's icon through ImageCache, so a local copy can be shown. cacheSocialLinks builds the map
 * and writes it with a save timestamp. getCachedSocialLinks parses the map back, and
 * getSocialIconPath reads through it. isCached and getLastUpdateTs check the same two keys, and
 * clearCache removes both and clears the image cache. Work runs on the IO dispatcher, and failures
 * are logged, not thrown.
 */
package com.brabetro.dono25.data.local

import android.content.Context
import android.content.SharedPreferences
import com.brabetro.dono25.data.remote.SocialLink
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Manages caching of social media icons and metadata.
 */
class SocialIconsCache(context: Context) {

    companion object {
        private const val PREFS_NAME = "social_icons_cache"
        /**
         * This key and the timestamp key are written in one edit and removed together in
         * clearCache.
         */
        private const val KEY_CACHED_SOCIAL_LINKS = "cached_social_links"
        private const val KEY_SOCIAL_LINKS_UPDATE_TS = "social_links_update_ts"
    }

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private val imageCache = ImageCache(context)
    private val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    /**
     * Reads and writes the stored map of string keys to CachedSocialLink; KotlinJsonAdapterFactory
     * lets Moshi build the adapter for that Kotlin class by reflection.
     */
    private val socialLinksAdapter: JsonAdapter<Map<String, CachedSocialLink>> = moshi.adapter(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            CachedSocialLink::class.java
        )
    )

    /**
     * Cache social links and their icons
     */
    suspend fun cacheSocialLinks(socialLinks: List<SocialLink>) = withContext(Dispatchers.IO) {
        try {
            Timber.d("SocialIconsCache: caching ${socialLinks.size} social links")

            val cachedLinks = mutableMapOf<String, CachedSocialLink>()

            // Keys are list positions as strings, so the first link is stored under "0". Each call
            // replaces the whole previous map instead of merging into it.
            socialLinks.forEachIndexed { index, link ->
                // Extract icon URL from either icon_media or icon field
                val iconUrl = link.icon_media?.url ?: link.icon

                // Cache the icon image if it exists
                val localIconPath = if (!iconUrl.isNullOrBlank()) {
                    imageCache.cacheImage(iconUrl)
                } else null

                // A link with no usable icon URL is still stored, with a null local path.
                cachedLinks[index.toString()] = CachedSocialLink(
                    label = link.label,
                    url = link.url,
                    iconUrl = iconUrl,
                    localIconPath = localIconPath
                )

                Timber.d("SocialIconsCache: cached icon for ${link.label} - local: $localIconPath")
            }

            // Save the mapping
            prefs.edit().apply {
                // If fetching an icon or building the JSON throws, the catch runs before this
                // write, and the earlier stored map stays as it was.
                putString(KEY_CACHED_SOCIAL_LINKS, socialLinksAdapter.toJson(cachedLinks))
                putLong(KEY_SOCIAL_LINKS_UPDATE_TS, System.currentTimeMillis())
                apply()
            }

            Timber.d("SocialIconsCache: saved ${cachedLinks.size} social links to cache")

        } catch (e: Exception) {
            Timber.e(e, "SocialIconsCache: failed to cache social links")
        }
    }

    /**
     * Get cached social links with local icon paths
     */
    suspend fun getCachedSocialLinks(): Map<String, CachedSocialLink> = withContext(Dispatchers.IO) {
        try {
            val json = prefs.getString(KEY_CACHED_SOCIAL_LINKS, null)
            // Nothing stored, because nothing was ever cached or it was cleared, gives an empty
            // map. A null parse result or a parse error below also gives an empty map.
            if (json == null) {
                return@withContext emptyMap()
            }

            val cachedLinks = socialLinksAdapter.fromJson(json) ?: emptyMap()
            Timber.d("SocialIconsCache: retrieved ${cachedLinks.size} cached social links")
            return@withContext cachedLinks
        } catch (e: Exception) {
            Timber.e(e, "SocialIconsCache: failed to retrieve cached social links")
            return@withContext emptyMap()
        }
    }

    /**
     * Get social icon local path by index key (0, 1, 2, etc.)
     * Falls back to the remote URL if no local path is cached
     */
    suspend fun getSocialIconPath(key: String): String? {
        val cachedLinks = getCachedSocialLinks()
        val cachedLink = cachedLinks[key]

        // Prefers the downloaded copy, then falls back to the remote icon URL. It returns null
        // when the key is unknown. Each call re-reads and parses the whole stored map.
        if (cachedLink?.localIconPath != null) {
            return cachedLink.localIconPath
        }

        // Fallback to remote URL
        return cachedLinks[key]?.iconUrl
    }

    /**
     * Check if social links are cached
     */
    suspend fun isCached(): Boolean = withContext(Dispatchers.IO) {
        // True once any map has been saved, even one with zero links.
        return@withContext prefs.contains(KEY_CACHED_SOCIAL_LINKS)
    }

    /**
     * Get last cache timestamp
     */
    suspend fun getLastUpdateTs(): Long = withContext(Dispatchers.IO) {
        // Returns 0 when nothing was cached or after clearCache.
        return@withContext prefs.getLong(KEY_SOCIAL_LINKS_UPDATE_TS, 0L)
    }

    /**
     * Clear all social icons cache
     */
    suspend fun clearCache() = withContext(Dispatchers.IO) {
        try {
            prefs.edit().apply {
                remove(KEY_CACHED_SOCIAL_LINKS)
                remove(KEY_SOCIAL_LINKS_UPDATE_TS)
                apply()
            }

            // Exceptions from here or from the preference edit are only logged, so callers cannot
            // tell whether clearing succeeded.
            imageCache.clearCache()
            Timber.d("SocialIconsCache: cache cleared")
        } catch (e: Exception) {
            Timber.e(e, "SocialIconsCache: failed to clear cache")
        }
    }
}
