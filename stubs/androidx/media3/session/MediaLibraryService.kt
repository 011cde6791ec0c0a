// Stand-in for media3's session library (androidx.media3:media3-session), which cannot be had here:
// MediaLibraryService with its MediaLibrarySession, MediaSession, LibraryResult and
// DefaultMediaNotificationProvider. The session holds the player and the callback a browsing caller
// reaches; the notification is a plain one naming the current item. Called members only.
package androidx.media3.session

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.ListenableFuture

open class MediaSession internal constructor(
    val player: Player,
    val callback: Callback,
    val id: String,
    val sessionActivity: PendingIntent?
) {
    /** The caller a session answers; browsing callers hand one in. */
    class ControllerInfo

    class MediaItemsWithStartPosition(val mediaItems: List<MediaItem>, val startIndex: Int, val startPositionMs: Long)

    /**
     * Each method here must be overridden, whereas media3's session callbacks come with default
     * implementations.
     */
    interface Callback {
        fun onAddMediaItems(
            mediaSession: MediaSession,
            controller: ControllerInfo,
            mediaItems: MutableList<MediaItem>
        ): ListenableFuture<MutableList<MediaItem>>

        fun onSetMediaItems(
            session: MediaSession,
            controller: ControllerInfo,
            mediaItems: MutableList<MediaItem>,
            startIndex: Int,
            startPositionMs: Long
        ): ListenableFuture<MediaItemsWithStartPosition>

        fun onPlaybackResumption(session: MediaSession, controller: ControllerInfo): ListenableFuture<MediaItemsWithStartPosition>
    }

    /**
     * Does nothing in this stub; media3's release frees the session and its connections.
     */
    fun release() {}
}

class LibraryResult<V> private constructor(val resultCode: Int, val value: V?, val params: MediaLibraryService.LibraryParams?) {
    companion object {
        const val RESULT_SUCCESS = 0
        const val RESULT_ERROR_BAD_VALUE = -3

        fun ofItem(item: MediaItem, params: MediaLibraryService.LibraryParams?) = LibraryResult(RESULT_SUCCESS, item, params)

        fun ofItemList(items: List<MediaItem>, params: MediaLibraryService.LibraryParams?) =
            LibraryResult<ImmutableList<MediaItem>>(RESULT_SUCCESS, ImmutableList.copyOf(items), params)

        fun <V> ofError(errorCode: Int) = LibraryResult<V>(errorCode, null, null)
    }
}

class DefaultMediaNotificationProvider(context: Context) {
    /**
     * Starts as the application's icon; media3's provider defaults to a small icon of its own.
     */
    internal var smallIconResId = context.applicationInfo.icon

    fun setSmallIcon(smallIconResId: Int) {
        this.smallIconResId = smallIconResId
    }
}

abstract class MediaLibraryService : Service() {
    class LibraryParams

    class MediaLibrarySession private constructor(player: Player, callback: Callback, id: String, sessionActivity: PendingIntent?) :
        MediaSession(player, callback, id, sessionActivity) {

        /**
         * Each method here must be overridden too; media3's library callback gives defaults for
         * these.
         */
        interface Callback : MediaSession.Callback {
            fun onGetLibraryRoot(session: MediaLibrarySession, browser: ControllerInfo, params: LibraryParams?): ListenableFuture<LibraryResult<MediaItem>>

            fun onGetChildren(
                session: MediaLibrarySession,
                browser: ControllerInfo,
                parentId: String,
                page: Int,
                pageSize: Int,
                params: LibraryParams?
            ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>>

            fun onGetItem(session: MediaLibrarySession, browser: ControllerInfo, mediaId: String): ListenableFuture<LibraryResult<MediaItem>>
        }

        class Builder(service: MediaLibraryService, private val player: Player, private val callback: Callback) {
            private var id = ""
            private var sessionActivity: PendingIntent? = null

            fun setSessionActivity(sessionActivity: PendingIntent) = apply { this.sessionActivity = sessionActivity }
            fun setId(id: String) = apply { this.id = id }
            fun build() = MediaLibrarySession(player, callback, id, sessionActivity)
        }
    }

    private val sessions = mutableListOf<MediaSession>()
    private var notificationProvider: DefaultMediaNotificationProvider? = null

    abstract fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibrarySession?

    override fun onBind(intent: Intent?): IBinder? = null

    fun addSession(session: MediaSession) {
        // Only records the session; media3's addSession also starts updating the notification from
        // its player.
        sessions += session
    }

    fun removeSession(session: MediaSession) {
        sessions -= session
    }

    fun setMediaNotificationProvider(provider: DefaultMediaNotificationProvider) {
        notificationProvider = provider
    }

    /** Posts the media notification, in the foreground when asked to. */
    open fun onUpdateNotification(session: MediaSession, startInForegroundRequired: Boolean) {
        val manager = getSystemService(NotificationManager::class.java)!!
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW))
        val item = (session.player as? ExoPlayer)?.currentMediaItem?.mediaMetadata
        val notification = Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(notificationProvider?.smallIconResId ?: applicationInfo.icon)
            .setContentTitle(item?.title)
            .setContentText(item?.artist)
            .setContentIntent(session.sessionActivity)
            .build()
        if (startInForegroundRequired) startForeground(NOTIFICATION_ID, notification) else manager.notify(NOTIFICATION_ID, notification)
    }

    private companion object {
        const val CHANNEL_ID = "media_playback"
        const val NOTIFICATION_ID = 1001
    }
}
