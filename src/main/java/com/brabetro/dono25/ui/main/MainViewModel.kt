package com.brabetro.dono25.ui.main

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.data.remote.HostSummary
import com.brabetro.dono25.data.remote.ScheduleEntry
import com.brabetro.dono25.data.remote.SocialLink
import com.brabetro.dono25.data.remote.VideoStreamsResponse
import com.brabetro.dono25.data.repository.RadioAppsCacheManager
import com.brabetro.dono25.data.repository.RadioAppsRepository
import com.brabetro.dono25.i18n.LanguageManager
import com.brabetro.dono25.services.AudioService
import com.brabetro.dono25.services.LiveStatusProvider
import com.brabetro.dono25.services.NowPlayingRegistry
import com.brabetro.dono25.services.RadioAppsSectionRefresher
import com.brabetro.dono25.services.ScheduleDaySlugMapper
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Main ViewModel for the application
 * Uses StateFlow for reactive state management
 */
class MainViewModel(
    private val cacheManager: RadioAppsCacheManager,
    private val dataStore: LocalDataStore,
    private val repository: RadioAppsRepository,
    private val sectionRefresher: RadioAppsSectionRefresher,
    private val liveStatusProvider: LiveStatusProvider,
    private val context: Context
) : ViewModel() {

    companion object {
        private const val HOSTS_REFRESH_TTL_SEC = 600L
        private const val SCHEDULE_WARMUP_INTERVAL_MS = 60_000L
    }
    
    // Audio service
    private val audioService = AudioService(context)
    
    data class HomeState(
        val title: String = "106.5 FM",
        val tagline: String = "Fayzli radio",
        val streamLabel: String? = null,
        val streamUrl: String? = null,
        val contactEmail: String? = null,
        val contactPhone: String? = null,
        val socialLinks: List<SocialLink> = emptyList(),
        val currentProgram: ScheduleEntry? = null,
        val nextProgram: ScheduleEntry? = null
    )
    
    // Home screen state
    private val _homeState = MutableStateFlow(HomeState())
    val homeState: StateFlow<HomeState> = _homeState.asStateFlow()

    // Schedule screen state
    data class ScheduleUiState(
        val items: List<ScheduleEntry> = emptyList(),
        val isLoading: Boolean = false,
        val error: String? = null
    )
    private val _scheduleState = MutableStateFlow(ScheduleUiState())
    /** The day asked for last; an earlier day's answer that arrives after it is dropped. */
    private var scheduleDaySlug: String? = null
    val scheduleState: StateFlow<ScheduleUiState> = _scheduleState.asStateFlow()

    // Videos screen state
    data class VideoUiState(
        val payload: VideoStreamsResponse? = null,
        val isLoading: Boolean = false,
        val error: String? = null
    )
    private val _videoState = MutableStateFlow(VideoUiState())
    val videoState: StateFlow<VideoUiState> = _videoState.asStateFlow()

    // Hosts screen state
    data class HostsUiState(
        val hosts: List<HostSummary> = emptyList(),
        val isLoading: Boolean = false,
        val error: String? = null
    )
    private val _hostsState = MutableStateFlow(HostsUiState())
    val hostsState: StateFlow<HostsUiState> = _hostsState.asStateFlow()
    
    // Theme state
    private val _isDarkTheme = MutableStateFlow(false)
    val isDarkTheme: StateFlow<Boolean> = _isDarkTheme.asStateFlow()
    
    private val _isSystemThemeEnabled = MutableStateFlow(false)
    val isSystemThemeEnabled: StateFlow<Boolean> = _isSystemThemeEnabled.asStateFlow()

    /**
     * These coroutines are launched separately and may run in any order. The first gives cached UI
     * before the network startup sequence has finished.
     */
    init {
        // Load cached values immediately so UI updates instantly
        viewModelScope.launch {
            updateHomeStateFromCache()
        }
        // Then run smart startup sequence: use cache-first + incremental update
        viewModelScope.launch {
            performStartupSequence()
        }
        // Load theme preference
        viewModelScope.launch {
            loadThemePreference()
        }
        // A change of script reloads the home's texts and today's programmes in it
        viewModelScope.launch {
            LanguageManager.currentLanguage.drop(1).collect { lang ->
                try {
                    cacheManager.refreshAppLite(lang)
                    cacheManager.refreshScheduleDay(ScheduleDaySlugMapper.todaySlug(), lang)
                } catch (t: Throwable) {
                    Timber.e(t, "MainViewModel: reload in lang=%s failed", lang)
                }
                updateHomeStateFromCache()
            }
        }
    }
    
    /**
     * Load theme preference from DataStore
     */
    private fun loadThemePreference() {
        // With no stored theme the default is dark, and this overrides the false initial value of
        // the flow.
        val theme = dataStore.getTheme() ?: "dark"
        _isDarkTheme.value = theme == "dark"
        _isSystemThemeEnabled.value = dataStore.getUseSystemTheme()
    }
    
    /**
     * Set theme preference
     */
    fun setDarkTheme(isDark: Boolean) {
        _isDarkTheme.value = isDark
        // Choosing an explicit theme always turns off following the system theme, both in memory
        // and in storage.
        _isSystemThemeEnabled.value = false
        viewModelScope.launch {
            dataStore.saveTheme(if (isDark) "dark" else "light")
            dataStore.saveUseSystemTheme(false)
        }
    }
    
    /**
     * Set system theme enabled/disabled
     */
    fun setSystemThemeEnabled(enabled: Boolean) {
        _isSystemThemeEnabled.value = enabled
        viewModelScope.launch {
            dataStore.saveUseSystemTheme(enabled)
        }
    }
    
    /**
     * Perform startup sequence:
     * 1. Bootstrap cache and load cached data immediately
     * 2. Fetch fresh home/audio/social data
     * 3. Ensure today's schedule is cached if missing
     * 4. Perform incremental updates to refresh older sections
     */
    private suspend fun performStartupSequence() {
        // A failure in any step here skips the remaining steps, but incremental updates below
        // still run.
        try {
            // 1) Preload cache
            cacheManager.bootstrap()
            // 2) Seed caches
            cacheManager.refreshAppLite(LanguageManager.currentLanguageValue())
            cacheManager.refreshAudioStreams()
            cacheManager.refreshSocialLinks()

            // 3) Ensure today schedule cached
            ensureTodayScheduleCachedIfMissing()

            // Update UI from cache for instant feel
            updateHomeStateFromCache()
        } catch (t: Throwable) {
            Timber.e(t, "MainViewModel: startup sync failed")
        }
        // 4) Perform incremental updates after current data is visible
        performInitialUpdates()
    }

    /**
     * Perform incremental updates after app startup
     * Checks for updates since last sync and refreshes only changed sections
     */
    private suspend fun performInitialUpdates() {
        try {
            // The sections change map is passed as given. When the map is null, every section is
            // refreshed.
            val since = dataStore.getLastUpdatedTs()
            Timber.d("MainViewModel: initial updates since=%d", since)
            
            val result = repository.updates(since)
            if (result == null) {
                Timber.w("MainViewModel: initial updates returned null")
            } else {
                // Save timestamps
                if (result.sections_ts != null) {
                    dataStore.saveSectionsTs(result.sections_ts)
                }
                
                // Refresh changed sections; refresh all when no change map is given
                sectionRefresher.refreshSections(result.changed, result.changed == null)
                
                // Update server timestamp
                if (result.server_ts != null) {
                    // The server timestamp is saved only after the sections are refreshed. If the
                    // refresh throws, the old value is kept and the next start asks again from the
                    // same point.
                    dataStore.saveLastUpdatedTs(result.server_ts)
                }
            }

            // Ensure schedule present if applicable
            ensureTodayScheduleCachedIfMissing()
            
            // Update UI with refreshed data
            updateHomeStateFromCache()
        } catch (t: Throwable) {
            // On failure the fallback still tries the schedule warmup and the cache read. An
            // exception thrown from those escapes this method.
            Timber.e(t, "MainViewModel: update request failed")
            // Even if updates fail, try to ensure schedule and refresh from cache
            ensureTodayScheduleCachedIfMissing()
            updateHomeStateFromCache()
        }
    }

    /**
     * This holds the time of the last warmup attempt in this ViewModel only. Zero means no attempt
     * yet, so the first miss always goes to the network.
     */
    private var lastScheduleWarmupAttemptMs: Long = 0
    private suspend fun ensureTodayScheduleCachedIfMissing() {
        val todaySlug = ScheduleDaySlugMapper.todaySlug()
        val cached = cacheManager.getCachedScheduleDay(todaySlug)
        // A cached day counts as present only if it has at least one entry. An empty list triggers
        // a warmup just like a missing day does.
        if (cached?.schedule?.isNotEmpty() == true) return
        
        // Simple throttle to avoid repeated network attempts on startup
        val now = System.currentTimeMillis()
        // After a miss, a retry within 60 s is skipped even if the earlier attempt failed. The
        // timestamp is stored before the request so concurrent callers also skip.
        if (now - lastScheduleWarmupAttemptMs < SCHEDULE_WARMUP_INTERVAL_MS) return
        lastScheduleWarmupAttemptMs = now

        // Use current language for cache warmup
        val currentLang = LanguageManager.currentLanguageValue()
        try {
            Timber.d("MainViewModel: schedule cache miss, warmup refresh for day=%s lang=%s", todaySlug, currentLang)
            cacheManager.refreshScheduleDay(todaySlug, currentLang)
        } catch (t: Throwable) {
            Timber.e(t, "MainViewModel: schedule warmup refresh failed for day=%s", todaySlug)
        }
    }

    private suspend fun updateHomeStateFromCache() {
        val lite = cacheManager.getCachedAppLite()
        val audios = cacheManager.getCachedAudioStreams()
        val firstAudio = audios?.audio_streams?.firstOrNull()
        val social = cacheManager.getCachedSocialLinks()?.social_links.orEmpty()

        // Calculate current/next programs from today's cached schedule (fallback to empty)
        val todaySlug = ScheduleDaySlugMapper.todaySlug()
        val cachedSchedule = cacheManager.getCachedScheduleDay(todaySlug)?.schedule.orEmpty()
        val (current, next) = selectCurrentAndNextProgram(cachedSchedule)

        // Each field falls back to the previous state value when the cache lacks it, so a partial
        // cache never blanks fields already shown. Social links are the exception and are
        // replaced, even by an empty list.
        val newTitle = lite?.app?.title ?: _homeState.value.title
        val newStreamUrl = firstAudio?.url ?: _homeState.value.streamUrl
        
        // Update NowPlayingRegistry with latest data
        NowPlayingRegistry.updatePlayback(
            streamUrl = newStreamUrl,
            stationName = newTitle
        )

        _homeState.update { state ->
            state.copy(
                title = newTitle,
                tagline = lite?.app?.tagline ?: state.tagline,
                streamLabel = firstAudio?.label ?: state.streamLabel,
                streamUrl = newStreamUrl,
                contactEmail = lite?.contact?.email ?: state.contactEmail,
                contactPhone = lite?.contact?.phone ?: state.contactPhone,
                socialLinks = social,
                currentProgram = current,
                nextProgram = next
            )
        }
    }

    private fun selectCurrentAndNextProgram(schedule: List<ScheduleEntry>): Pair<ScheduleEntry?, ScheduleEntry?> {
        if (schedule.isEmpty()) return null to null
        // Schedule times are read in this fixed zone, not the device zone, so current/next stay
        // the same wherever the phone is set.
        val zone = ZoneId.of("Asia/Tashkent")
        val nowMs = ZonedDateTime.now(zone).toInstant().toEpochMilli()
        val today = ZonedDateTime.now(zone).toLocalDate()

        // Build list of valid entries with start/end in epoch millis, allowing cross-midnight
        val intervals = schedule.mapNotNull { entry ->
            val window = resolveScheduleWindow(entry, today, zone, nowMs) ?: return@mapNotNull null
            Triple(entry, window.first, window.second)
        }.sortedBy { it.second }

        // Current: running program and prefer the one that started most recently
        val current = intervals
            .filter { nowMs >= it.second && nowMs < it.third }
            .maxByOrNull { it.second }
            ?.first

        // Next: earliest program that starts after now
        val next = intervals
            .filter { it.second > nowMs }
            .minByOrNull { it.second }
            ?.first

        return current to next
    }

    private fun resolveScheduleWindow(
        entry: ScheduleEntry,
        todayDate: LocalDate,
        zone: ZoneId,
        nowMs: Long
    ): Pair<Long, Long>? {
        // Prefer epoch timestamps if provided
        val startTs = entry.start_ts?.takeIf { it > 0 }?.let { toMillis(it) }
        val endTs = entry.end_ts?.takeIf { it > 0 }?.let { toMillis(it) }
        // Epoch timestamps win only when both are present and positive. A zero, negative or single
        // timestamp falls through to the time strings, and the entry is dropped if those are
        // missing or unparsable.
        if (startTs != null && endTs != null) return startTs to endTs

        // Fallback: local time strings -> map to today, handle cross-midnight by +1 day if end <= start
        val startStr = entry.start ?: return null
        val endStr = entry.end ?: return null
        val startTime = parseLocalTime(startStr) ?: return null
        val endTime = parseLocalTime(endStr) ?: return null

        // The time strings are placed on today's date in the station zone. A program that crosses
        // midnight and has not yet ended this morning is placed as starting yesterday, so it is
        // matched as current after midnight.
        var startZdt = ZonedDateTime.of(todayDate, startTime, zone)
        var endZdt = ZonedDateTime.of(todayDate, endTime, zone)
        // An end that is not after the start counts as crossing midnight. Before 02:00,
        // "22:00"–"02:00" started at 22:00 yesterday; later it ends at 02:00 tomorrow. Equal
        // strings such as "00:00"–"00:00" give a full 24-hour window rather than an empty one.
        if (!endZdt.isAfter(startZdt)) {
            // Cross-midnight
            if (nowMs < endZdt.toInstant().toEpochMilli()) startZdt = startZdt.minusDays(1) else endZdt = endZdt.plusDays(1)
        }
        return startZdt.toInstant().toEpochMilli() to endZdt.toInstant().toEpochMilli()
    }

    /**
     * Values below 1_000_000_000_000 are taken as epoch seconds and multiplied by 1000, so
     * 1_700_000_000 becomes 1_700_000_000_000 ms. Values at or above that are kept as
     * milliseconds. The cut lies near the year 2001 in ms and far past any real seconds value.
     */
    private fun toMillis(ts: Long): Long {
        // Treat values < 1e12 as seconds since epoch
        return if (ts < 1_000_000_000_000L) ts * 1000 else ts
    }

    /**
     * The patterns are tried in order and the first parse that succeeds is returned. Unparsable
     * text gives null, which drops the entry rather than failing the whole schedule.
     */
    private fun parseLocalTime(value: String): LocalTime? {
        val trimmed = value.trim()
        val patterns = listOf("H:mm", "HH:mm", "H:mm:ss", "HH:mm:ss")
        for (pattern in patterns) {
            try {
                return LocalTime.parse(trimmed, DateTimeFormatter.ofPattern(pattern))
            } catch (e: DateTimeParseException) {
                // try next pattern
            }
        }
        return null
    }

    /**
     * Load schedule for a given day and update schedule state.
     * Uses cache-first approach: load cache immediately, then refresh from network.
     * @param daySlug Day slug. Defaults to today.
     */
    fun loadSchedule(daySlug: String = ScheduleDaySlugMapper.todaySlug()) {
        scheduleDaySlug = daySlug
        viewModelScope.launch {
            _scheduleState.update { it.copy(isLoading = true, error = null) }
            
            // Use current language
            val currentLang = LanguageManager.currentLanguageValue()
            Timber.d("MainViewModel: loadSchedule using langCode=$currentLang for daySlug=$daySlug")
            
            // 1) Load cached data immediately for instant UI
            val cached = cacheManager.getCachedScheduleDay(daySlug)
            val cachedItems = cached?.schedule.orEmpty()
            Timber.d("MainViewModel: Cached items count=%d", cachedItems.size)
            
            // Cached items are shown only when non-empty. Otherwise loading stays on until the
            // network answers.
            if (cachedItems.isNotEmpty()) {
                // Log first few cached items
                cachedItems.take(3).forEach { item ->
                    Timber.d("  - Cached: program='%s', hosts=%s, hosts_details=%d", item.program, item.hosts?.size, item.hosts_details?.size)
                }
                _scheduleState.update { it.copy(items = cachedItems, isLoading = false) }
            }

            // 2) Refresh from network
            try {
                val fresh = cacheManager.refreshScheduleDay(daySlug, currentLang)
                if (scheduleDaySlug != daySlug) return@launch
                if (fresh != null) {
                    val items = fresh.schedule.orEmpty()
                    Timber.d("MainViewModel: Fresh items count=%d", items.size)
                    
                    // Log first few fresh items
                    items.take(3).forEach { item ->
                        Timber.d("  - Fresh: program='%s', hosts=%s, hosts_details=%d", item.program, item.hosts?.size, item.hosts_details?.size)
                    }
                    
                    // A fresh result replaces the items even when its list is empty.
                    _scheduleState.update { it.copy(isLoading = false, items = items, error = null) }
                } else if (cachedItems.isEmpty()) {
                    Timber.w("MainViewModel: fresh schedule is null")
                    _scheduleState.update { it.copy(isLoading = false, error = "Jadval topilmadi") }
                }
            } catch (t: Throwable) {
                Timber.e(t, "MainViewModel: schedule load failed")
                if (scheduleDaySlug != daySlug) return@launch
                val message = t.message ?: "noma'lum"
                // On a network error the cached items are put back, so the list stays visible next
                // to the error.
                _scheduleState.update { it.copy(isLoading = false, error = "Tarmoq xatosi: $message", items = cachedItems) }
            }
        }
    }

    /**
     * Load video streams with cache-first UI and silent refresh
     */
    fun loadVideoStreams() {
        viewModelScope.launch {
            _videoState.update { it.copy(isLoading = true, error = null) }
            // 1) Cached
            val cached = cacheManager.getCachedVideoStreams()
            // A cached payload is shown first. A null or failed refresh then sets an error but
            // keeps that payload.
            if (cached != null) {
                _videoState.update { it.copy(payload = cached, isLoading = false) }
            }
            // 2) Network
            try {
                val currentLang = LanguageManager.currentLanguageValue()
                Timber.d("MainViewModel: loadVideoStreams using langCode=$currentLang")
                val fresh = cacheManager.refreshVideoStreams(currentLang)
                if (fresh != null) {
                    _videoState.update { it.copy(isLoading = false, payload = fresh, error = null) }
                } else {
                    _videoState.update { it.copy(isLoading = false, error = "Ma'lumot yo'q") }
                }
            } catch (t: Throwable) {
                Timber.e(t, "MainViewModel: video streams failed")
                _videoState.update { it.copy(isLoading = false, error = "Tarmoq xatosi") }
            }
        }
    }

    /**
     * Load hosts with cache-first UI; avoids re-fetching if cache is fresh.
     */
    fun loadHosts() {
        viewModelScope.launch {
            _hostsState.update { it.copy(isLoading = true, error = null) }

            // 1) Cached
            val cached = cacheManager.getCachedHostsIndex()
            cached?.hosts?.let { cachedHosts ->
                Timber.d("MainViewModel: loaded cached hosts count=%d", cachedHosts.size)
                // Filter out hosts with blank slugs
                val validHosts = cachedHosts.filter { !it.slug.isNullOrBlank() }
                if (validHosts.size < cachedHosts.size) {
                    Timber.w("MainViewModel: filtered out %d hosts with blank slugs", cachedHosts.size - validHosts.size)
                    cachedHosts.filter { it.slug.isNullOrBlank() }.forEach { host ->
                        Timber.w("  - invalid: name=%s slug=%s", host.name, host.slug)
                    }
                }
                validHosts.forEachIndexed { i, h ->
                    Timber.d("  [%d] name=%s slug=%s on_air=%s", i, h.name, h.slug, h.on_air)
                }
                _hostsState.update { it.copy(hosts = validHosts, isLoading = false) }
            }

            // 2) Avoid heavy refresh if cache is recent (TTL)
            val nowSec = System.currentTimeMillis() / 1000
            val updatedAt = cached?.updated_at_ts ?: 0L
            val age = (nowSec - updatedAt).coerceAtLeast(0L)
            // The cache is fresh only when it has a positive update time and is younger than 600
            // s. A missing time forces a refresh, and a future time gives age 0 and counts as
            // fresh.
            val cacheIsFresh = updatedAt > 0 && age < HOSTS_REFRESH_TTL_SEC
            if (cacheIsFresh) {
                Timber.d("MainViewModel: skip refreshAllHosts - hosts cache is fresh (age=%ds ttl=%ds)", age, HOSTS_REFRESH_TTL_SEC)
                _hostsState.update { it.copy(isLoading = false, error = null) }
                return@launch
            }

            // 3) Network refresh (with pagination)
            try {
                val currentLang = LanguageManager.currentLanguageValue()
                Timber.d("MainViewModel: loadHosts using langCode=$currentLang")
                val result = cacheManager.refreshAllHosts(currentLang)
                Timber.d("MainViewModel: refreshAllHosts returned: %s", result)
                // A null result or a null host list sets an error but keeps any cached hosts
                // already shown.
                if (result != null && result.hosts != null) {
                    val allHosts = result.hosts
                    Timber.d("MainViewModel: fresh hosts count=%d (before filtering)", allHosts.size)
                    
                    // Filter out hosts with blank slugs
                    val validHosts = allHosts.filter { !it.slug.isNullOrBlank() }
                    if (validHosts.size < allHosts.size) {
                        Timber.w("MainViewModel: filtered out %d hosts with blank slugs", allHosts.size - validHosts.size)
                        allHosts.filter { it.slug.isNullOrBlank() }.forEach { host ->
                            Timber.w("  - invalid: name=%s slug=%s role=%s", host.name, host.slug, host.role)
                        }
                    }
                    
                    Timber.d("MainViewModel: fresh hosts count=%d (after filtering)", validHosts.size)
                    validHosts.forEachIndexed { i, h ->
                        Timber.d("  [%d] name=%s slug=%s on_air=%s", i, h.name, h.slug, h.on_air)
                    }
                    
                    // Log pagination info if present
                    result.meta?.let { meta ->
                        Timber.d("MainViewModel: pagination meta - page=%d per_page=%d total=%d total_pages=%d", 
                            meta.page, meta.per_page, meta.total, meta.total_pages)
                    }
                    
                    _hostsState.update { it.copy(isLoading = false, hosts = validHosts, error = null) }
                } else {
                    _hostsState.update { it.copy(isLoading = false, error = "Ma'lumot yo'q") }
                }
            } catch (t: Throwable) {
                Timber.e(t, "MainViewModel: hosts fetch failed")
                _hostsState.update { it.copy(isLoading = false, error = "Yuklashda xato") }
            }
        }
    }

    /**
     * Return the live URL chosen by the repository from the current live status.
     */
    suspend fun requestLiveUrl(forceRefresh: Boolean = false): String? {
        // forceRefresh is passed through to the provider, and the URL choice is left to the
        // repository. The result may be null.
        val status = liveStatusProvider.getLiveStatus(forceRefresh)
        return repository.chooseLiveUrl(status)
    }
    
    /**
     * Start playing audio stream
     */
    fun playAudio(url: String) {
        Timber.d("MainViewModel: playAudio called with URL: $url")
        audioService.play(url)
    }
    
    /**
     * Pause audio playback
     */
    fun pauseAudio() {
        Timber.d("MainViewModel: pauseAudio called")
        audioService.pause()
    }
    
    /**
     * Resume audio playback
     */
    fun resumeAudio() {
        Timber.d("MainViewModel: resumeAudio called")
        audioService.resume()
    }
    
    /**
     * Stop audio playback
     */
    fun stopAudio() {
        Timber.d("MainViewModel: stopAudio called")
        audioService.stop()
    }
    
    /**
     * Get audio playing state
     */
    val isPlaying: StateFlow<Boolean> = audioService.isPlaying
    
    /**
     * Get audio starting state
     */
    val isStarting: StateFlow<Boolean> = audioService.isStarting
    
    /**
     * Get audio error state
     */
    val audioError: StateFlow<String?> = audioService.error
    
    /**
     * Trigger a cache-based refresh of the Home state from repositories.
     * Useful when background sync completes and stored values change out-of-band.
     */
    fun refreshHomeStateFromCache() {
        viewModelScope.launch {
            try {
                ensureTodayScheduleCachedIfMissing()
                updateHomeStateFromCache()
                Timber.d("MainViewModel: refreshed home state from cache via external trigger")
            } catch (t: Throwable) {
                Timber.e(t, "MainViewModel: failed to refresh home state from cache via external trigger")
            }
        }
    }
    
    /**
     * Clear audio service resources
     */
    override fun onCleared() {
        super.onCleared()
        // The audio service is created by this ViewModel and is released with it.
        audioService.release()
        Timber.d("MainViewModel: released audio service")
    }
}
