package com.brabetro.dono25.services

import com.brabetro.dono25.data.repository.RadioAppsCacheManager
import timber.log.Timber

/**
 * Refreshes the cached sections reported as changed, or all default sections when forced.
 */
class RadioAppsSectionRefresher(
    private val cacheManager: RadioAppsCacheManager,
) {
    suspend fun refreshSections(
        changed: Map<String, Boolean>?,
        forceRefreshAll: Boolean = false,
    ) {
        val sections = if (forceRefreshAll) {
            defaultSections
        } else {
            // A null map with no force means nothing is refreshed.
            changed ?: return
        }
        if (sections.isEmpty()) return

        var failed = false
        for ((key, isChanged) in sections) {
            // Entries flagged false are skipped, so only true values trigger work.
            if (!isChanged) continue
            // Aliases share one refresh: "app_lite", "contact" and "mobile_apps" each call
            // refreshAppLite, so a map flagging all three refreshes it three times.
            val refreshed = when (key) {
                "app_lite", "contact", "mobile_apps" -> refreshSafely("app_lite") {
                    cacheManager.refreshAppLite()
                }
                "social_links" -> refreshSafely("social_links") {
                    cacheManager.refreshSocialLinks()
                }
                "audio_streams" -> refreshSafely("audio_streams") {
                    cacheManager.refreshAudioStreams()
                }
                "video_streams", "vk_live" -> refreshSafely("video_streams") {
                    cacheManager.refreshVideoStreams()
                }
                "hosts" -> refreshSafely("hosts") {
                    cacheManager.refreshHostsIndex()
                }
                "pages" -> refreshSafely("pages") {
                    cacheManager.refreshPagesIndex()
                }
                "schedule" -> refreshSafely("schedule") {
                    refreshScheduleCache().takeIf { it }
                }
                else -> true.also { Timber.d("RadioAppsSectionRefresher: skipping unsupported section %s", key) }
            }
            if (!refreshed) failed = true
        }
        // Thrown once every section has been tried, so the caller keeps its watermark and asks again.
        check(!failed) { "Some changed sections failed to refresh" }
    }

    /**
     * Each day is wrapped separately, so a failure for today still lets tomorrow refresh; the
     * outer "schedule" wrapper sees errors from the slug lookups and a day that failed.
     */
    private suspend fun refreshScheduleCache(): Boolean {
        val todaySlug = ScheduleDaySlugMapper.todaySlug()
        val todayRefreshed = refreshScheduleDay(todaySlug)

        val tomorrowSlug = ScheduleDaySlugMapper.tomorrowSlug()
        return refreshScheduleDay(tomorrowSlug) && todayRefreshed
    }

    private suspend fun refreshScheduleDay(daySlug: String): Boolean {
        return refreshSafely("schedule/$daySlug") {
            cacheManager.refreshScheduleDay(daySlug)
        }
    }

    /**
     * Catches Throwable so one failing section never stops the rest of the loop; this also
     * swallows CancellationException, so a cancelled caller keeps refreshing the remaining
     * sections. A failure, or the null a failed request answers, gives false.
     */
    private suspend fun refreshSafely(name: String, block: suspend () -> Any?): Boolean {
        try {
            checkNotNull(block()) { "No answer" }
            return true
        } catch (error: Throwable) {
            Timber.e(error, "RadioAppsSectionRefresher: failed to refresh %s", name)
            return false
        }
    }

    /**
     * Every key here maps to true, so a forced refresh runs every supported section once.
     */
    private val defaultSections = mapOf(
        "app_lite" to true,
        "audio_streams" to true,
        "social_links" to true,
        "video_streams" to true,
        "pages" to true,
        "hosts" to true,
        "schedule" to true,
    )
}
