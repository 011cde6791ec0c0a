/*
 * Caches server responses and user settings in one private SharedPreferences file, as JSON strings
 * or primitive values, so the last known data and preferences can be read back without a network
 * call. Single responses are stored under fixed keys. Page, host, schedule and translated details
 * are each kept as one JSON map that is read whole, changed and written back whole. Several save
 * methods also record the response's updated_at_ts in a shared map keyed by section name. Suspend
 * methods do their preference and JSON work on Dispatchers.IO through io, while the theme,
 * system-theme and language getters read on the caller's thread.
 */
package com.brabetro.dono25.data.local

import android.content.Context
import com.brabetro.dono25.data.common.TranslatedHostDetail
import com.brabetro.dono25.data.common.TranslatedPageDetail
import com.brabetro.dono25.data.common.TranslatedScheduleEntry
import com.brabetro.dono25.data.remote.AppLiteResponse
import com.brabetro.dono25.data.remote.AudioStreamsResponse
import com.brabetro.dono25.data.remote.BootstrapResponse
import com.brabetro.dono25.data.remote.HostDetail
import com.brabetro.dono25.data.remote.HostsIndexResponse
import com.brabetro.dono25.data.remote.PageDetail
import com.brabetro.dono25.data.remote.PagesIndexResponse
import com.brabetro.dono25.data.remote.ScheduleDayResponse
import com.brabetro.dono25.data.remote.SocialLinksResponse
import com.brabetro.dono25.data.remote.SocialsJsonAdapterFactory
import com.brabetro.dono25.data.remote.StringListOrI18nMapAdapter
import com.brabetro.dono25.data.remote.StringOrI18nMapAdapter
import com.brabetro.dono25.data.remote.StringOrStringArrayAdapter
import com.brabetro.dono25.data.remote.VideoStreamsResponse
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Every instance created with the same Context opens the same preferences file by name, so
 * separate instances see each other's writes.
 */
class LocalDataStore(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Moshi consults adapters and factories in the order they are added, so the custom string,
     * i18n and socials adapters take precedence and KotlinJsonAdapterFactory handles every other
     * type by reflection.
     */
    private val moshi = Moshi.Builder()
        .add(SocialsJsonAdapterFactory)
        .add(StringOrStringArrayAdapter())
        .add(StringOrI18nMapAdapter())
        .add(StringListOrI18nMapAdapter())
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * Adapters are built once per instance and reused by every read and write, rather than looked
     * up from Moshi on each call.
     */
    private val bootstrapAdapter = moshi.adapter(BootstrapResponse::class.java)
    private val appLiteAdapter = moshi.adapter(AppLiteResponse::class.java)
    private val audioStreamsAdapter = moshi.adapter(AudioStreamsResponse::class.java)
    private val socialLinksAdapter = moshi.adapter(SocialLinksResponse::class.java)
    private val videoStreamsAdapter = moshi.adapter(VideoStreamsResponse::class.java)
    private val pagesIndexAdapter = moshi.adapter(PagesIndexResponse::class.java)
    private val hostsIndexAdapter = moshi.adapter(HostsIndexResponse::class.java)
    private val scheduleDayAdapter = moshi.adapter(ScheduleDayResponse::class.java)
    /**
     * The list element type is lost at runtime, so a parameterized type is built for Moshi to know
     * it decodes ShazamTrack entries.
     */
    private val shazamPlaylistAdapter = moshi.adapter<List<ShazamTrack>>(
        Types.newParameterizedType(List::class.java, ShazamTrack::class.java)
    )

    /**
     * javaObjectType gives the boxed java.lang.Long, which is the type a generic Map value
     * actually holds; the primitive long class would not describe it.
     */
    private val sectionsTsAdapter = moshi.adapter<Map<String, Long>>(
        Types.newParameterizedType(Map::class.java, String::class.java, Long::class.javaObjectType)
    )

    private val pageDetailMapAdapter = moshi.adapter<Map<String, PageDetail>>(
        Types.newParameterizedType(Map::class.java, String::class.java, PageDetail::class.java)
    )

    private val hostDetailMapAdapter = moshi.adapter<Map<String, HostDetail>>(
        Types.newParameterizedType(Map::class.java, String::class.java, HostDetail::class.java)
    )

    private val scheduleDayMapAdapter = moshi.adapter<Map<String, ScheduleDayResponse>>(
        Types.newParameterizedType(Map::class.java, String::class.java, ScheduleDayResponse::class.java)
    )

    private val translatedPageDetailAdapter = moshi.adapter(TranslatedPageDetail::class.java)
    private val translatedHostDetailAdapter = moshi.adapter(TranslatedHostDetail::class.java)
    private val translatedScheduleEntryAdapter = moshi.adapter(TranslatedScheduleEntry::class.java)

    private val translatedPageDetailMapAdapter = moshi.adapter<Map<String, TranslatedPageDetail>>(
        Types.newParameterizedType(Map::class.java, String::class.java, TranslatedPageDetail::class.java)
    )

    private val translatedHostDetailMapAdapter = moshi.adapter<Map<String, TranslatedHostDetail>>(
        Types.newParameterizedType(Map::class.java, String::class.java, TranslatedHostDetail::class.java)
    )

    private val translatedScheduleEntryMapAdapter = moshi.adapter<Map<Int, TranslatedScheduleEntry>>(
        Types.newParameterizedType(Map::class.java, Int::class.javaObjectType, TranslatedScheduleEntry::class.java)
    )

    /**
     * Merges one entry into the stored map rather than replacing it: with {"pages":100} stored,
     * saveSectionTs("hosts", 200) writes {"pages":100,"hosts":200}, and saving "pages" again
     * overwrites only 100.
     */
    suspend fun saveSectionTs(section: String, ts: Long) {
        val map = getSectionsTs().toMutableMap()
        map[section] = ts
        saveSectionsTs(map)
    }

    /**
     * The bootstrap save writes the body only and records no section timestamp.
     */
    suspend fun saveBootstrap(response: BootstrapResponse) = writeJson(KEY_BOOTSTRAP, response, bootstrapAdapter)
    suspend fun getBootstrap(): BootstrapResponse? = readJson(KEY_BOOTSTRAP, bootstrapAdapter)

    /**
     * The body is written first; when updated_at_ts is null, the earlier "app_lite" timestamp
     * stays in the section map.
     */
    suspend fun saveAppLite(response: AppLiteResponse) {
        writeJson(KEY_APP_LITE, response, appLiteAdapter)
        response.updated_at_ts?.let { saveSectionTs("app_lite", it) }
    }
    suspend fun getAppLite(): AppLiteResponse? = readJson(KEY_APP_LITE, appLiteAdapter)

    suspend fun saveAudioStreams(response: AudioStreamsResponse) {
        writeJson(KEY_AUDIO_STREAMS, response, audioStreamsAdapter)
        response.updated_at_ts?.let { saveSectionTs("audio_streams", it) }
    }
    suspend fun getAudioStreams(): AudioStreamsResponse? = readJson(KEY_AUDIO_STREAMS, audioStreamsAdapter)

    suspend fun saveSocialLinks(response: SocialLinksResponse) {
        writeJson(KEY_SOCIAL_LINKS, response, socialLinksAdapter)
        response.updated_at_ts?.let { saveSectionTs("social_links", it) }
    }
    suspend fun getSocialLinks(): SocialLinksResponse? = readJson(KEY_SOCIAL_LINKS, socialLinksAdapter)

    suspend fun saveVideoStreams(response: VideoStreamsResponse) {
        writeJson(KEY_VIDEO_STREAMS, response, videoStreamsAdapter)
        response.updated_at_ts?.let { saveSectionTs("video_streams", it) }
    }
    suspend fun getVideoStreams(): VideoStreamsResponse? = readJson(KEY_VIDEO_STREAMS, videoStreamsAdapter)

    suspend fun savePagesIndex(response: PagesIndexResponse) {
        writeJson(KEY_PAGES_INDEX, response, pagesIndexAdapter)
        response.updated_at_ts?.let { saveSectionTs("pages", it) }
    }
    suspend fun getPagesIndex(): PagesIndexResponse? = readJson(KEY_PAGES_INDEX, pagesIndexAdapter)

    /**
     * Adding one page re-reads, re-encodes and rewrites the whole slug map, so the cost of each
     * save grows with the number of cached pages.
     */
    suspend fun savePageDetail(slug: String, detail: PageDetail) {
        val map = getPagesBySlug()
        map[slug] = detail
        savePagesBySlug(map)
    }
    /**
     * Decodes the full map to look up one slug; returns null when the slug is absent or nothing
     * has been stored yet.
     */
    suspend fun getPageDetail(slug: String): PageDetail? = getPagesBySlug()[slug]

    suspend fun saveHostsIndex(response: HostsIndexResponse) {
        writeJson(KEY_HOSTS_INDEX, response, hostsIndexAdapter)
        response.updated_at_ts?.let { saveSectionTs("hosts", it) }
    }
    suspend fun getHostsIndex(): HostsIndexResponse? = readJson(KEY_HOSTS_INDEX, hostsIndexAdapter)

    suspend fun saveHostDetail(slug: String, detail: HostDetail) {
        val map = getHostsBySlug()
        map[slug] = detail
        saveHostsBySlug(map)
    }
    suspend fun getHostDetail(slug: String): HostDetail? = getHostsBySlug()[slug]

    /**
     * Each day keeps its own entry in the day map, but all days share one "schedule" timestamp,
     * which is set by whichever day was saved last with a non-null updated_at_ts.
     */
    suspend fun saveScheduleDay(day: String, response: ScheduleDayResponse) {
        val map = getScheduleByDay()
        map[day] = response
        saveScheduleByDay(map)
        response.updated_at_ts?.let { saveSectionTs("schedule", it) }
    }
    suspend fun getScheduleDay(day: String): ScheduleDayResponse? = getScheduleByDay()[day]

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * following read already sees the new value.
     */
    suspend fun saveLastUpdatedTs(ts: Long) = io {
        prefs.edit().putLong(KEY_LAST_UPDATED_TS, ts).apply()
    }
    /**
     * Returns 0 when no timestamp has ever been saved.
     */
    suspend fun getLastUpdatedTs(): Long = io { prefs.getLong(KEY_LAST_UPDATED_TS, 0L) }

    suspend fun saveSectionsTs(map: Map<String, Long>) = io {
        val json = sectionsTsAdapter.toJson(map)
        prefs.edit().putString(KEY_SECTIONS_TS, json).apply()
    }

    /**
     * Falls back to an empty map when nothing is stored; a stored string that is not valid JSON
     * makes fromJson throw to the caller.
     */
    suspend fun getSectionsTs(): Map<String, Long> = io {
        val json = prefs.getString(KEY_SECTIONS_TS, null)
        json?.let { sectionsTsAdapter.fromJson(it) } ?: emptyMap()
    }

    suspend fun saveTheme(theme: String) = io { prefs.edit().putString(KEY_THEME, theme).apply() }
    /**
     * Synchronous read; "dark" is returned until a theme has been saved.
     */
    fun getTheme(): String? = prefs.getString(KEY_THEME, "dark")

    suspend fun saveUseSystemTheme(enabled: Boolean) = io { prefs.edit().putBoolean(KEY_USE_SYSTEM_THEME, enabled).apply() }
    /**
     * Defaults to false, so the stored theme is used until this flag is set.
     */
    fun getUseSystemTheme(): Boolean = prefs.getBoolean(KEY_USE_SYSTEM_THEME, false)

    suspend fun saveLanguage(language: String) = io { prefs.edit().putString(KEY_LANGUAGE, language).apply() }
    /**
     * Null when no language has been chosen.
     */
    fun getLanguage(): String? = prefs.getString(KEY_LANGUAGE, null)

    suspend fun saveShazamPlaylist(list: List<ShazamTrack>) = writeJson(KEY_SHAZAM_PLAYLIST, list, shazamPlaylistAdapter)

    /**
     * An absent key or a decoded null both give an empty list, so callers never receive null.
     */
    suspend fun getShazamPlaylist(): List<ShazamTrack> = io {
        val json = prefs.getString(KEY_SHAZAM_PLAYLIST, null) ?: return@io emptyList()
        shazamPlaylistAdapter.fromJson(json) ?: emptyList()
    }

    // Puts the track at the top unless it repeats the newest entry; the list is capped.
    suspend fun addShazamTrack(track: ShazamTrack): List<ShazamTrack> {
        val trackKey = trackKey(track)
        if (trackKey.isBlank()) {
            return getShazamPlaylist()
        }

        // The duplicate check compares only with the newest entry, so a track matching an older
        // entry is still inserted again at the top.
        val current = getShazamPlaylist()
        if (current.firstOrNull()?.let(::trackKey) == trackKey) {
            return current
        }

        // With 100 tracks stored, prepending gives 101 and take keeps the first 100, dropping the
        // oldest at the end.
        val next = (listOf(track) + current).take(SHAZAM_PLAYLIST_MAX_ITEMS)
        saveShazamPlaylist(next)
        return next
    }

    private suspend fun savePagesBySlug(map: Map<String, PageDetail>) = io {
        val json = pageDetailMapAdapter.toJson(map)
        prefs.edit().putString(KEY_PAGES_BY_SLUG, json).apply()
    }

    /**
     * Returns a fresh mutable copy that the save methods modify and write back.
     */
    private suspend fun getPagesBySlug(): MutableMap<String, PageDetail> = io {
        val json = prefs.getString(KEY_PAGES_BY_SLUG, null) ?: return@io mutableMapOf()
        pageDetailMapAdapter.fromJson(json)?.toMutableMap() ?: mutableMapOf()
    }

    private suspend fun saveHostsBySlug(map: Map<String, HostDetail>) = io {
        val json = hostDetailMapAdapter.toJson(map)
        prefs.edit().putString(KEY_HOSTS_BY_SLUG, json).apply()
    }

    private suspend fun getHostsBySlug(): MutableMap<String, HostDetail> = io {
        val json = prefs.getString(KEY_HOSTS_BY_SLUG, null) ?: return@io mutableMapOf()
        hostDetailMapAdapter.fromJson(json)?.toMutableMap() ?: mutableMapOf()
    }

    private suspend fun saveScheduleByDay(map: Map<String, ScheduleDayResponse>) = io {
        val json = scheduleDayMapAdapter.toJson(map)
        prefs.edit().putString(KEY_SCHEDULE_BY_DAY, json).apply()
    }

    private suspend fun getScheduleByDay(): MutableMap<String, ScheduleDayResponse> = io {
        val json = prefs.getString(KEY_SCHEDULE_BY_DAY, null) ?: return@io mutableMapOf()
        scheduleDayMapAdapter.fromJson(json)?.toMutableMap() ?: mutableMapOf()
    }

    /**
     * Translated details use their own key, so the untranslated entry for the same slug is left
     * unchanged.
     */
    suspend fun saveTranslatedPageDetail(slug: String, detail: TranslatedPageDetail) {
        val map = getTranslatedPagesBySlug()
        map[slug] = detail
        saveTranslatedPagesBySlug(map)
    }
    suspend fun getTranslatedPageDetail(slug: String): TranslatedPageDetail? =
        getTranslatedPagesBySlug()[slug]

    /**
     * Same read-modify-write as saveTranslatedPageDetail, on the translated host map.
     */
    suspend fun saveTranslatedHostDetail(slug: String, detail: TranslatedHostDetail) {
        val map = getTranslatedHostsBySlug()
        map[slug] = detail
        saveTranslatedHostsBySlug(map)
    }
    suspend fun getTranslatedHostDetail(slug: String): TranslatedHostDetail? =
        getTranslatedHostsBySlug()[slug]

    private suspend fun saveTranslatedPagesBySlug(map: Map<String, TranslatedPageDetail>) = io {
        val json = translatedPageDetailMapAdapter.toJson(map)
        prefs.edit().putString(KEY_TRANSLATED_PAGES_BY_SLUG, json).apply()
    }

    private suspend fun getTranslatedPagesBySlug(): MutableMap<String, TranslatedPageDetail> = io {
        val json = prefs.getString(KEY_TRANSLATED_PAGES_BY_SLUG, null) ?: return@io mutableMapOf()
        translatedPageDetailMapAdapter.fromJson(json)?.toMutableMap() ?: mutableMapOf()
    }

    private suspend fun saveTranslatedHostsBySlug(map: Map<String, TranslatedHostDetail>) = io {
        val json = translatedHostDetailMapAdapter.toJson(map)
        prefs.edit().putString(KEY_TRANSLATED_HOSTS_BY_SLUG, json).apply()
    }

    private suspend fun getTranslatedHostsBySlug(): MutableMap<String, TranslatedHostDetail> = io {
        val json = prefs.getString(KEY_TRANSLATED_HOSTS_BY_SLUG, null) ?: return@io mutableMapOf()
        translatedHostDetailMapAdapter.fromJson(json)?.toMutableMap() ?: mutableMapOf()
    }

    /**
     * Inline with a crossinline block, so the lambda is inlined into the withContext call and may
     * not use a non-local return.
     */
    private suspend inline fun <T> io(crossinline block: () -> T): T = withContext(Dispatchers.IO) { block() }

    // Uses the Shazam id when present, otherwise title and artist.
    private fun trackKey(track: ShazamTrack): String {
        val shazamId = track.shazamId?.trim().orEmpty()
        if (shazamId.isNotBlank()) return shazamId
        // With no usable id, title " Song " and artist "Band" give the key "song|band", so
        // matching ignores case and surrounding spaces.
        return "${track.title.trim()}|${track.artist.trim()}".lowercase()
    }

    // A null value removes the key, so readers never see a stored JSON null for it.
    private suspend fun <T> writeJson(key: String, value: T?, adapter: JsonAdapter<T>) = io {
        if (value == null) prefs.edit().remove(key).apply()
        else prefs.edit().putString(key, adapter.toJson(value)).apply()
    }

    /**
     * Returns null when the key is missing, and whatever fromJson decodes otherwise.
     */
    private suspend fun <T> readJson(key: String, adapter: JsonAdapter<T>): T? = io {
        val json = prefs.getString(key, null) ?: return@io null
        adapter.fromJson(json)
    }

    companion object {
        private const val PREFS_NAME = "radio_prefs"
        private const val KEY_BOOTSTRAP = "bootstrap"
        private const val KEY_APP_LITE = "app_lite"
        private const val KEY_AUDIO_STREAMS = "audio_streams"
        private const val KEY_SOCIAL_LINKS = "social_links"
        private const val KEY_VIDEO_STREAMS = "video_streams"
        private const val KEY_PAGES_INDEX = "pages_index"
        private const val KEY_HOSTS_INDEX = "hosts_index"
        private const val KEY_PAGES_BY_SLUG = "pages_by_slug"
        private const val KEY_HOSTS_BY_SLUG = "hosts_by_slug"
        private const val KEY_SCHEDULE_BY_DAY = "schedule_by_day"
        private const val KEY_TRANSLATED_PAGES_BY_SLUG = "translated_pages_by_slug"
        private const val KEY_TRANSLATED_HOSTS_BY_SLUG = "translated_hosts_by_slug"
        private const val KEY_TRANSLATED_SCHEDULE_BY_DAY = "translated_schedule_by_day"
        private const val KEY_LAST_UPDATED_TS = "last_updated_ts"
        private const val KEY_SECTIONS_TS = "sections_ts"
        private const val KEY_THEME = "theme"
        private const val KEY_USE_SYSTEM_THEME = "use_system_theme"
        private const val KEY_LANGUAGE = "language"
        private const val KEY_SHAZAM_PLAYLIST = "shazam_playlist"
        /**
         * Upper bound on the playlist length that addShazamTrack keeps.
         */
        private const val SHAZAM_PLAYLIST_MAX_ITEMS = 100
    }
}
