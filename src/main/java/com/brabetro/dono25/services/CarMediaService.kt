/*
 * Publishes one live radio stream through a media library session and keeps the shared player's
 * current item in step with the app's now-playing state. onCreate takes the player from
 * RadioPlayerHolder, wraps it in a library session with LibraryCallback, and installs the
 * notification provider. It then collects NowPlayingRegistry.nowPlaying into updateNowPlaying,
 * which swaps or reloads the player's item. The callback answers browse requests with a root
 * folder holding one playable item, and turns requests for the stream id or a blank id into an
 * item built from the registry's current value. A player listener sends playing state back to the
 * registry and the metadata updater, and onDestroy undoes these steps.
 */
package com.brabetro.dono25.services

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.DefaultMediaNotificationProvider
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.brabetro.dono25.MainActivity
import com.brabetro.dono25.R
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class CarMediaService : MediaLibraryService() {

    /**
     * The collector launched here calls into the player, so it runs on the main dispatcher;
     * onDestroy cancels the scope, which ends that collection.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private lateinit var player: ExoPlayer
    private lateinit var librarySession: MediaLibrarySession
    private lateinit var metadataUpdater: NowPlayingMetadataUpdater
    /**
     * Null until the first emission, which makes the first value always count as changed and load
     * the player.
     */
    private var lastNowPlaying: NowPlayingInfo? = null

    override fun onCreate() {
        super.onCreate()
        // The player must be assigned before the session is built on it.
        player = RadioPlayerHolder.get(this)
        PlaybackRecoveryManager.attach(player)

        // Tapping the session's UI opens MainActivity; the intent is immutable because nothing
        // needs to fill it in.
        val sessionActivityIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // LibraryCallback answers browse and item-resolution requests for this session.
        librarySession = MediaLibrarySession.Builder(this, player, LibraryCallback())
            .setSessionActivity(sessionActivityIntent)
            .setId("car_media_session")
            .build()

        addSession(librarySession)

        val notificationProvider = DefaultMediaNotificationProvider(this)
        notificationProvider.setSmallIcon(R.mipmap.ic_launcher)
        setMediaNotificationProvider(notificationProvider)

        // Created before the listener is registered at the end of onCreate, because that listener
        // calls into metadataUpdater.
        metadataUpdater = NowPlayingMetadataUpdater(this)
        metadataUpdater.preloadStationInfo()

        player.addListener(playerListener)

        // Each value the registry emits goes through updateNowPlaying, which decides whether the
        // player's item must change.
        serviceScope.launch {
            NowPlayingRegistry.nowPlaying.collect { info ->
                updateNowPlaying(info)
            }
        }
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibrarySession? =
        librarySession

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each start command refreshes the notification with a foreground start requested, so a
        // started service posts it promptly.
        onUpdateNotification(librarySession, /* startInForegroundRequired= */ true)
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        // The collection is cancelled first so that no later emission reaches the player or a
        // session being released.
        serviceScope.cancel()
        player.removeListener(playerListener)
        removeSession(librarySession)
        librarySession.release()
        metadataUpdater.release()
        super.onDestroy()
    }

    private val playerListener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            NowPlayingRegistry.updatePlayback(isPlaying)
            // The stream URL is read from the registry's current value, not from the player's
            // item.
            metadataUpdater.onPlaybackChanged(isPlaying, NowPlayingRegistry.nowPlaying.value.streamUrl)
            if (isPlaying) {
                onUpdateNotification(librarySession, true)
            }
        }
    }

    /**
     * Compares the new info with the last one applied and touches the player only when a shown
     * field differs.
     */
    private fun updateNowPlaying(info: NowPlayingInfo) {
        val previous = lastNowPlaying
        // Bitmaps are compared with equals, which for Bitmap is identity, so a new instance with
        // the same pixels still counts as a change.
        val metadataChanged = (
            previous == null ||
                previous.title != info.title ||
                previous.artist != info.artist ||
                previous.artworkUrl != info.artworkUrl ||
                previous.artworkBitmap != info.artworkBitmap ||
                previous.streamUrl != info.streamUrl ||
                previous.stationName != info.stationName
        )

        if (metadataChanged) {
            val mediaItem = buildPlaybackItem(info)
            // A first value (no item yet) or a new URL loads and prepares the stream; for example,
            // the same URL with a new title takes the else branch and keeps playback running.
            if (player.mediaItemCount == 0 || previous?.streamUrl != info.streamUrl) {
                player.setMediaItem(mediaItem)
                player.prepare()
            } else {
                // Same stream: swap the metadata in place without restarting playback.
                if (player.mediaItemCount > 0) {
                    player.replaceMediaItem(player.currentMediaItemIndex, mediaItem)
                }
            }
        }

        // The updater hears only of URL changes, passing whether the player is playing right now;
        // with no previous value, the URL is compared against null.
        if (previous?.streamUrl != info.streamUrl) {
            metadataUpdater.onStreamChanged(info.streamUrl, player.isPlaying)
        }

        // Stored last, so the next call compares against what was actually applied.
        lastNowPlaying = info
    }

    private inner class LibraryCallback : MediaLibrarySession.Callback {
        override fun onGetLibraryRoot(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            params: LibraryParams?
        ): ListenableFuture<LibraryResult<MediaItem>> {
            val rootItem = buildRootItem()
            return Futures.immediateFuture(LibraryResult.ofItem(rootItem, params))
        }

        override fun onGetChildren(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            parentId: String,
            page: Int,
            pageSize: Int,
            params: LibraryParams?
        ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> {
            // Only the root has children: exactly one item for the current station. page and
            // pageSize are not used, and any other parent yields an empty list.
            val result = when (parentId) {
                ROOT_ID -> listOf(buildBrowseItem(NowPlayingRegistry.nowPlaying.value))
                else -> emptyList()
            }
            return Futures.immediateFuture(LibraryResult.ofItemList(result, params))
        }

        override fun onGetItem(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            mediaId: String
        ): ListenableFuture<LibraryResult<MediaItem>> {
            val nowPlaying = NowPlayingRegistry.nowPlaying.value
            // Unknown ids get an error result instead of an item.
            val item = when (mediaId) {
                ROOT_ID -> buildRootItem()
                STREAM_ID -> buildBrowseItem(nowPlaying)
                else -> null
            }
            return if (item != null) {
                Futures.immediateFuture(LibraryResult.ofItem(item, null))
            } else {
                Futures.immediateFuture(LibraryResult.ofError(LibraryResult.RESULT_ERROR_BAD_VALUE))
            }
        }

        override fun onAddMediaItems(
            mediaSession: MediaSession,
            controller: MediaSession.ControllerInfo,
            mediaItems: MutableList<MediaItem>
        ): ListenableFuture<MutableList<MediaItem>> {
            val nowPlaying = NowPlayingRegistry.nowPlaying.value
            // A stream or blank id is resolved to a playable item with the current URL, since a
            // controller may send only an id; other items pass through unchanged.
            val resolved = mediaItems.map { item ->
                when {
                    item.mediaId == STREAM_ID -> buildPlaybackItem(nowPlaying)
                    item.mediaId.isBlank() -> buildPlaybackItem(nowPlaying)
                    else -> item
                }
            }.toMutableList()
            return Futures.immediateFuture(resolved)
        }

        override fun onSetMediaItems(
            session: MediaSession,
            controller: MediaSession.ControllerInfo,
            mediaItems: MutableList<MediaItem>,
            startIndex: Int,
            startPositionMs: Long
        ): ListenableFuture<MediaSession.MediaItemsWithStartPosition> {
            val nowPlaying = NowPlayingRegistry.nowPlaying.value
            // An empty request still yields the current station, so the result always holds at
            // least one item.
            val items = if (mediaItems.isEmpty()) {
                listOf(buildPlaybackItem(nowPlaying))
            } else {
                mediaItems.map { item ->
                    when {
                        item.mediaId == STREAM_ID -> buildPlaybackItem(nowPlaying)
                        item.mediaId.isBlank() -> buildPlaybackItem(nowPlaying)
                        else -> item
                    }
                }
            }
            // Keeps the index within the list: with two items, a startIndex of 5 becomes 1 and -1
            // becomes 0.
            val safeIndex = startIndex.coerceIn(0, items.lastIndex.coerceAtLeast(0))
            // TIME_UNSET drops startPositionMs, so the player uses its default position for the
            // stream.
            return Futures.immediateFuture(
                MediaSession.MediaItemsWithStartPosition(items, safeIndex, C.TIME_UNSET)
            )
        }

        override fun onPlaybackResumption(
            session: MediaSession,
            controller: MediaSession.ControllerInfo
        ): ListenableFuture<MediaSession.MediaItemsWithStartPosition> {
            // Resumption always offers the current station alone, at index 0.
            val nowPlaying = NowPlayingRegistry.nowPlaying.value
            val item = buildPlaybackItem(nowPlaying)
            return Futures.immediateFuture(
                MediaSession.MediaItemsWithStartPosition(listOf(item), 0, C.TIME_UNSET)
            )
        }
    }

    private fun buildRootItem(): MediaItem {
        val metadata = MediaMetadata.Builder()
            .setTitle(getString(R.string.app_name))
            .setMediaType(MediaMetadata.MEDIA_TYPE_FOLDER_MIXED)
            .setIsBrowsable(true)
            .setIsPlayable(false)
            .build()
        return MediaItem.Builder()
            .setMediaId(ROOT_ID)
            .setMediaMetadata(metadata)
            .build()
    }

    /**
     * The browse entry is titled by station name and falls back to the app name when that name is
     * blank.
     */
    private fun buildBrowseItem(info: NowPlayingInfo): MediaItem {
        val stationName = info.stationName.ifBlank { getString(R.string.app_name) }
        val primaryText = resolveArtistText(info)
        val metadataBuilder = MediaMetadata.Builder()
            .setTitle(stationName)
            .setDisplayTitle(stationName)
            .setArtist(primaryText)
            .setSubtitle(primaryText)
            .setDescription(primaryText)
            .setMediaType(MediaMetadata.MEDIA_TYPE_RADIO_STATION)
            .setIsBrowsable(false)
            .setIsPlayable(true)
        applyArtwork(metadataBuilder, info)

        return MediaItem.Builder()
            .setMediaId(STREAM_ID)
            .setUri(info.streamUrl)
            .setMediaMetadata(metadataBuilder.build())
            .build()
    }

    private fun buildPlaybackItem(info: NowPlayingInfo): MediaItem {
        // Titled by track: for example, a blank title and the station "X" give "X", and blank both
        // give the app name.
        val title = info.title.ifBlank { info.stationName.ifBlank { getString(R.string.app_name) } }
        val primaryText = resolveArtistText(info)
        // Apart from the title, it differs from the browse item only in also setting the station
        // field.
        val metadataBuilder = MediaMetadata.Builder()
            .setTitle(title)
            .setDisplayTitle(title)
            .setArtist(primaryText)
            .setSubtitle(primaryText)
            .setDescription(primaryText)
            .setStation(info.stationName)
            .setMediaType(MediaMetadata.MEDIA_TYPE_RADIO_STATION)
            .setIsBrowsable(false)
            .setIsPlayable(true)
        applyArtwork(metadataBuilder, info)

        return MediaItem.Builder()
            .setMediaId(STREAM_ID)
            .setUri(info.streamUrl)
            .setMediaMetadata(metadataBuilder.build())
            .build()
    }

    private fun resolveArtistText(info: NowPlayingInfo): String {
        // For example, a blank artist and the station "X" give "X" as the subtitle and
        // description.
        return info.artist.ifBlank { info.stationName.ifBlank { getString(R.string.app_name) } }
    }

    private fun applyArtwork(builder: MediaMetadata.Builder, info: NowPlayingInfo) {
        val artworkUrl = info.artworkUrl
        // A non-blank artwork URL wins over the bitmap; with neither present, no artwork is set.
        when {
            !artworkUrl.isNullOrBlank() -> {
                builder.setArtworkUri(Uri.parse(artworkUrl))
            }

            info.artworkBitmap != null -> {
                builder.setArtworkData(bitmapToBytes(info.artworkBitmap), MediaMetadata.PICTURE_TYPE_FRONT_COVER)
            }
        }
    }

    private fun bitmapToBytes(bitmap: Bitmap): ByteArray {
        val outputStream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value has no effect. The bytes are embedded directly in
        // the metadata.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        return outputStream.toByteArray()
    }

    companion object {
        /**
         * STREAM_ID names both the browse and playback items, so a controller's request with that
         * id is resolved to the current stream.
         */
        private const val ROOT_ID = "root"
        private const val STREAM_ID = "live_stream"
    }
}
