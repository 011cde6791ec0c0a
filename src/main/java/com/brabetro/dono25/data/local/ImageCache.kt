package com.brabetro.dono25.data.local

import android.content.Context
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber

/**
 * Simple image cache for storing remote image URLs locally on disk.
 * Downloads images from URLs and stores them in app's cache directory.
 * Provides lookup by URL to retrieve cached file paths.
 */
class ImageCache(private val context: Context) {
    private val cacheDir = File(context.cacheDir, "image_cache")
    private val httpClient = OkHttpClient()

    init {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
    }

    /**
     * Downloads image from URL and saves to local cache.
     * Returns the local file path if successful, null otherwise.
     * Runs on IO dispatcher.
     */
    suspend fun cacheImage(url: String?): String? = 
        if (url.isNullOrBlank()) null else withContext(Dispatchers.IO) {
            try {
                val fileName = generateFileName(url)
                val cachedFile = File(cacheDir, fileName)

                // Return existing cache if available
                if (cachedFile.exists()) {
                    Timber.d("ImageCache: found cached image for $url at ${cachedFile.absolutePath}")
                    return@withContext cachedFile.absolutePath
                }

                // Download and cache
                val request = Request.Builder().url(url).build()
                // The call blocks, which is why this runs on the IO dispatcher.
                val response = httpClient.newCall(request).execute()

                if (!response.isSuccessful) {
                    Timber.w("ImageCache: failed to download $url - ${response.code}")
                    response.close()
                    return@withContext null
                }

                // A null body returns null and leaves nothing written, so no empty file is taken
                // as a cache hit later.
                val body = response.body ?: return@withContext null

                // The whole body is read before the file is created, so a download cut off midway
                // leaves no partial file that later calls would return as cached.
                val bytes = body.bytes()
                cachedFile.outputStream().use { output ->
                    output.write(bytes)
                }

                Timber.d("ImageCache: cached image for $url at ${cachedFile.absolutePath}")
                cachedFile.absolutePath
            } catch (e: Exception) {
                Timber.e(e, "ImageCache: failed to cache image from $url")
                null
            }
        }

    /**
     * Gets cached image path for a URL without downloading.
     * Returns null if not cached.
     */
    fun getCachedImagePath(url: String?): String? {
        if (url.isNullOrBlank()) return null

        val fileName = generateFileName(url)
        val cachedFile = File(cacheDir, fileName)
        return if (cachedFile.exists()) {
            Timber.d("ImageCache: found cached file for $url at ${cachedFile.absolutePath}")
            cachedFile.absolutePath
        } else {
            null
        }
    }

    /**
     * Clears all cached images
     */
    suspend fun clearCache() = withContext(Dispatchers.IO) {
        try {
            // The directory is deleted and made again so later writes still have a place to go.
            cacheDir.deleteRecursively()
            cacheDir.mkdirs()
            Timber.d("ImageCache: cache cleared")
        } catch (e: Exception) {
            Timber.e(e, "ImageCache: failed to clear cache")
        }
    }

    /**
     * The name depends only on the URL, so the same URL always maps to the same file and a second
     * call finds it on disk.
     */
    private fun generateFileName(url: String): String {
        val md5 = MessageDigest.getInstance("MD5")
        val hash = md5.digest(url.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
        return "img_$hash.${getFileExtension(url)}"
    }

    private fun getFileExtension(url: String): String {
        return try {
            // The query string and all but the last path segment are dropped before the extension
            // is taken, so "a/b.png?v=2" gives "png"; with no dot in that segment, "jpg" is used.
            val lastDot = url.split("?")[0].substringAfterLast("/").substringAfterLast(".", "")
            if (lastDot.isNotEmpty()) lastDot else "jpg"
        } catch (e: Exception) {
            "jpg"
        }
    }
}
