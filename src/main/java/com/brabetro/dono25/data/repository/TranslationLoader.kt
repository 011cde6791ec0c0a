/*
 * Merges one page or host detail per supported language into a single translated object. A
 * caller-supplied suspend loader is called for each language in list order. Fields that are not
 * translated come from the first non-null detail. Each text field is collected into a map keyed by
 * language code, leaving out languages that returned null or lacked the field. Cancellation is
 * rethrown; any other exception is logged and yields null, as does getting no detail for any
 * language.
 */
package com.brabetro.dono25.data.repository

import com.brabetro.dono25.data.common.TranslatedHostDetail
import com.brabetro.dono25.data.common.TranslatedPageDetail
import com.brabetro.dono25.data.remote.HostDetail
import com.brabetro.dono25.data.remote.PageDetail
import kotlin.coroutines.cancellation.CancellationException
import timber.log.Timber

object TranslationLoader {

    private const val LANGUAGE_LATIN = "uz-latin"
    private const val LANGUAGE_CYRILLIC = "uz-cyrillic"
    /**
     * List order decides the base detail: when both languages load, Latin supplies slug, order and
     * media.
     */
    val SUPPORTED_LANGUAGES = listOf(LANGUAGE_LATIN, LANGUAGE_CYRILLIC)

    /**
     * Loads translations from multiple language-specific sources and merges them into a TranslatedPageDetail.
     */
    suspend fun loadTranslatedPageDetail(
        pageLoader: suspend (lang: String) -> PageDetail?
    ): TranslatedPageDetail? {
        val titles = mutableMapOf<String, String>()
        val contents = mutableMapOf<String, String>()
        var baseDetail: PageDetail? = null

        try {
            for (lang in SUPPORTED_LANGUAGES) {
                val detail = pageLoader(lang)
                if (detail != null) {
                    if (baseDetail == null) baseDetail = detail
                    // A null title leaves that language out of titles, even if its content is
                    // present.
                    detail.title?.let { titles[lang] = it }
                    detail.content?.let { contents[lang] = it }
                }
            }

            // Example: the Latin loader returns null and Cyrillic returns a page titled X, so the
            // slug comes from Cyrillic and titles is {uz-cyrillic: X}.
            return if (baseDetail != null) {
                TranslatedPageDetail(
                    baseDetail.slug,
                    baseDetail.order,
                    false,
                    null,
                    baseDetail.hero,
                    titles,
                    contents
                )
            } else {
                Timber.w("TranslationLoader: No page detail found for any language")
                null
            }
        } catch (e: CancellationException) {
            // The caller's cancellation is passed on, not reported as a failed load.
            throw e
        } catch (e: Exception) {
            // Any failure discards languages already loaded; a partial result is never returned.
            Timber.e(e, "TranslationLoader: Error loading translated page detail")
            return null
        }
    }

    /**
     * Loads translations from multiple language-specific sources and merges them into a TranslatedHostDetail.
     */
    suspend fun loadTranslatedHostDetail(
        hostLoader: suspend (lang: String) -> HostDetail?
    ): TranslatedHostDetail? {
        val names = mutableMapOf<String, String>()
        val roles = mutableMapOf<String, String>()
        val bios = mutableMapOf<String, String>()
        val experiences = mutableMapOf<String, String>()
        val focuses = mutableMapOf<String, String>()
        val quotes = mutableMapOf<String, String>()
        val onAirs = mutableMapOf<String, String>()
        var baseDetail: HostDetail? = null

        try {
            for (lang in SUPPORTED_LANGUAGES) {
                val detail = hostLoader(lang)
                if (detail != null) {
                    // Photo, shows and socials are taken from this first detail; a later
                    // language's values are ignored.
                    if (baseDetail == null) baseDetail = detail
                    detail.name?.let { names[lang] = it }
                    detail.role?.let { roles[lang] = it }
                    detail.bio?.let { bios[lang] = it }
                    detail.experience?.let { experiences[lang] = it }
                    detail.focus?.let { focuses[lang] = it }
                    detail.quote?.let { quotes[lang] = it }
                    detail.on_air?.let { onAirs[lang] = it }
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.e(e, "TranslationLoader: Error loading translated host detail")
            return null
        }

        // The merge step has its own try, so a failure while building the result is logged and
        // returns null like a load failure.
        return try {
            if (baseDetail != null) {
                TranslatedHostDetail(
                    baseDetail.slug,
                    baseDetail.order,
                    baseDetail.photo,
                    baseDetail.shows,
                    baseDetail.socials,
                    names,
                    roles,
                    bios,
                    experiences,
                    focuses,
                    quotes,
                    onAirs
                )
            } else {
                Timber.w("TranslationLoader: No host detail found for any language")
                null
            }
        } catch (e: Exception) {
            Timber.e(e, "TranslationLoader: Error loading translated host detail")
            null
        }
    }
}
