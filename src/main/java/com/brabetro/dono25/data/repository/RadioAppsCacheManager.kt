/*
 * Puts a write-through cache in front of a remote repository. Each refresh call fetches from the
 * repository and, only when the result is non-null, saves it to the local data store before
 * returning it, so a failed fetch leaves the last cached value in place for the getCached readers.
 * The language defaults to defaultLang, and single-page index refreshes default to page 1 with 50
 * items per page. refreshAllHosts walks every page of the hosts index and stores the merged result
 * as one page. The only state shared between refresh and read calls lives in the data store.
 */
package com.brabetro.dono25.data.repository

import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.data.remote.AppLiteResponse
import com.brabetro.dono25.data.remote.AudioStreamsResponse
import com.brabetro.dono25.data.remote.BootstrapResponse
import com.brabetro.dono25.data.remote.HostDetail
import com.brabetro.dono25.data.remote.HostSummary
import com.brabetro.dono25.data.remote.HostsIndexResponse
import com.brabetro.dono25.data.remote.PageDetail
import com.brabetro.dono25.data.remote.PagesIndexResponse
import com.brabetro.dono25.data.remote.PaginationMeta
import com.brabetro.dono25.data.remote.ScheduleDayResponse
import com.brabetro.dono25.data.remote.ScheduleDaysResponse
import com.brabetro.dono25.data.remote.SocialLinksResponse
import com.brabetro.dono25.data.remote.VideoStreamsResponse

import timber.log.Timber

class RadioAppsCacheManager(
    private val repository: RadioAppsRepository,
    private val dataStore: LocalDataStore,
    private val defaultLang: String = "uz-latin"
) {
    /**
     * These are defaults only for the single-page refreshPagesIndex and refreshHostsIndex calls;
     * refreshAllHosts uses its own fixed 100 per page.
     */
    companion object {
        private const val DEFAULT_PAGE = 1
        private const val DEFAULT_PAGE_SIZE = 50
    }
    
    /**
     * The saved bootstrap is not read back anywhere in this class; no getCached accessor exists
     * for it.
     */
    suspend fun bootstrap(lang: String = defaultLang): BootstrapResponse? {
        Timber.d("CacheManager: bootstrap (lang=%s)", lang)
        val response = repository.bootstrap(lang)
        response?.let { dataStore.saveBootstrap(it) }
        return response
    }
    

    
    suspend fun refreshAppLite(lang: String = defaultLang): AppLiteResponse? {
        Timber.d("CacheManager: refresh app-lite (lang=%s)", lang)
        return repository.getAppLite(lang)?.also {
            dataStore.saveAppLite(it)
        }
    }
    
    suspend fun refreshAudioStreams(): AudioStreamsResponse? {
        Timber.d("CacheManager: refresh audio-streams")
        return repository.getAudioStreams()?.also {
            dataStore.saveAudioStreams(it)
        }
    }
    
    suspend fun refreshSocialLinks(): SocialLinksResponse? {
        Timber.d("CacheManager: refresh social-links")
        return repository.getSocialLinks()?.also {
            dataStore.saveSocialLinks(it)
        }
    }
    
    suspend fun refreshVideoStreams(lang: String = defaultLang): VideoStreamsResponse? {
        Timber.d("CacheManager: refresh video-streams (lang=%s)", lang)
        return repository.getVideoStreams(lang)?.also {
            dataStore.saveVideoStreams(it)
        }
    }
    
    suspend fun refreshPagesIndex(
        page: Int = DEFAULT_PAGE, 
        perPage: Int = DEFAULT_PAGE_SIZE,
        lang: String = defaultLang
    ): PagesIndexResponse? {
        Timber.d("CacheManager: refresh pages index (page=%d per_page=%d lang=%s)", page, perPage, lang)
        return repository.getPagesIndex(page, perPage, lang)?.also {
            dataStore.savePagesIndex(it)
        }
    }
    
    /**
     * Only the nested page is cached and returned, keyed by slug. A response whose page is null
     * returns null and saves nothing, the same as a failed fetch.
     */
    suspend fun refreshPageDetail(slug: String, lang: String = defaultLang): PageDetail? {
        Timber.d("CacheManager: refresh page detail (slug=%s lang=%s)", slug, lang)
        val response = repository.getPageBySlug(slug, lang)
        return response?.page?.also { page ->
            dataStore.savePageDetail(slug, page)
        }
    }
    
    suspend fun refreshHostsIndex(
        page: Int = DEFAULT_PAGE, 
        perPage: Int = DEFAULT_PAGE_SIZE,
        lang: String = defaultLang
    ): HostsIndexResponse? {
        Timber.d("CacheManager: refresh hosts index (page=%d per_page=%d lang=%s)", page, perPage, lang)
        // Everything from here up to the save only writes log lines and has no effect on the
        // result.
        val response = repository.getHostsIndex(page, perPage, lang)
        Timber.d("CacheManager: getHostsIndex returned response: %s", response)
        response?.hosts?.let { hosts ->
            Timber.d("CacheManager: hosts count=%d", hosts.size)
            hosts.forEachIndexed { i, host ->
                Timber.d("  [%d] name=%s slug=%s", i, host.name, host.slug)
            }
            response.meta?.let { meta ->
                Timber.d("CacheManager: meta - page=%d per_page=%d total=%d total_pages=%d",
                    meta.page, meta.per_page, meta.total, meta.total_pages)
            }
        }
        // The whole response is saved whenever it is non-null, even if its hosts list is null, so
        // such a response replaces the cached index.
        return response?.also {
            dataStore.saveHostsIndex(it)
        }
    }
    
    /**
     * Pages through the hosts index 100 at a time until meta.total_pages is reached, then caches
     * the merged list as one page. The result is never null: if page 1 fails, the cached index is
     * kept and returned (the empty list when there is none).
     */
    suspend fun refreshAllHosts(lang: String = defaultLang): HostsIndexResponse {
        Timber.d("CacheManager: refreshAllHosts starting (lang=%s)", lang)
        val allHosts = mutableListOf<HostSummary>()
        var page = 1
        val perPage = 100
        // Starting at 1 lets the do-while run once before any meta is known. For example, if page
        // 1 reports total_pages=3, pages 2 and 3 follow, and the loop exits with page=4.
        var totalPages = 1
        
        do {
            Timber.d("CacheManager: loading hosts page=%d", page)
            val response = repository.getHostsIndex(page, perPage, lang)
            // A null response or null hosts list on any page stops the loop. If it happens after
            // page 1, for example on page 3, the hosts from pages 1 and 2 are still merged and
            // saved over the cache.
            if (response?.hosts != null) {
                allHosts.addAll(response.hosts)
                Timber.d("CacheManager: page %d returned %d hosts, total so far: %d", page, response.hosts.size, allHosts.size)
                response.meta?.let { meta ->
                    totalPages = meta.total_pages ?: 1
                    Timber.d("CacheManager: meta update - total_pages=%d per_page=%d total=%d", 
                        meta.total_pages, meta.per_page, meta.total)
                }
            } else {
                Timber.w("CacheManager: page %d returned null/empty response", page)
                break
            }
            page++
        } while (page <= totalPages)

        // After a normal exit, page is one past the last page loaded, so page - 1 is the number of
        // pages fetched.
        Timber.d("CacheManager: refreshAllHosts complete - loaded %d total hosts from %d pages", allHosts.size, page - 1)
        allHosts.forEachIndexed { index, host ->
            Timber.d("  [%d] name=%s slug=%s", index, host.name, host.slug)
        }

        // All loaded pages are merged into a single page
        val finalResponse = HostsIndexResponse(
            System.currentTimeMillis().toString(),
            System.currentTimeMillis() / 1000,
            allHosts,
            PaginationMeta(
                page = 1,
                per_page = allHosts.size,
                total = allHosts.size,
                total_pages = 1
            )
        )
        
        // When page 1 failed nothing was loaded, so the cached index stays as it was.
        if (page == 1) return dataStore.getHostsIndex() ?: finalResponse

        // The merged response replaces the whole cached hosts index, including its meta, which now
        // reports a single page holding every host.
        dataStore.saveHostsIndex(finalResponse)
        return finalResponse
    }
    
    /**
     * As with page details, only the nested host is cached under its slug, and a null host saves
     * nothing.
     */
    suspend fun refreshHostDetail(slug: String, lang: String = defaultLang): HostDetail? {
        Timber.d("CacheManager: refresh host detail (slug=%s lang=%s)", slug, lang)
        val response = repository.getHostBySlug(slug, lang)
        return response?.host?.also { host ->
            dataStore.saveHostDetail(slug, host)
        }
    }
    
    /**
     * Each day string is its own cache key, so caching one day's schedule leaves the others
     * untouched.
     */
    suspend fun refreshScheduleDay(day: String, lang: String = defaultLang): ScheduleDayResponse? {
        Timber.d("CacheManager: refresh schedule/day (day=%s lang=%s)", day, lang)
        val response = repository.getScheduleDay(day, lang)
        return response?.also {
            dataStore.saveScheduleDay(day, it)
        }
    }
    
    // Fetched directly, not cached
    suspend fun refreshScheduleDays(lang: String = defaultLang): ScheduleDaysResponse? {
        Timber.d("CacheManager: refresh schedule/days")
        return repository.getScheduleDays()
    }
    
    // Cached retrievals
    suspend fun getCachedAppLite(): AppLiteResponse? = dataStore.getAppLite()
    /**
     * These readers return whatever the data store holds, without calling the repository. Their
     * values change only when a matching refresh call saves a new result.
     */
    suspend fun getCachedAudioStreams(): AudioStreamsResponse? = dataStore.getAudioStreams()
    suspend fun getCachedSocialLinks(): SocialLinksResponse? = dataStore.getSocialLinks()
    suspend fun getCachedVideoStreams(): VideoStreamsResponse? = dataStore.getVideoStreams()
    suspend fun getCachedPagesIndex(): PagesIndexResponse? = dataStore.getPagesIndex()
    suspend fun getCachedPageDetail(slug: String) = dataStore.getPageDetail(slug)
    suspend fun getCachedHostsIndex(): HostsIndexResponse? = dataStore.getHostsIndex()
    suspend fun getCachedHostDetail(slug: String) = dataStore.getHostDetail(slug)
    suspend fun getCachedScheduleDay(day: String) = dataStore.getScheduleDay(day)
}
