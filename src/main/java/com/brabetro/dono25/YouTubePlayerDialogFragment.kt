/*
 * Shows a YouTube video full-screen in a dialog. newInstance stores the URL in the arguments, and
 * onCreate reads it back. onCreateView wires the close button, ties the player view to the
 * lifecycle and loads the extracted video ID once the player is ready. Dismissal releases the
 * player view.
 */
package com.brabetro.dono25

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.fragment.app.DialogFragment

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class YouTubePlayerDialogFragment : DialogFragment() {
    private var youTubePlayerView: YouTubePlayerView? = null
    private var videoUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        // Passing the URL through arguments lets it survive when the system re-creates the
        // fragment.
        videoUrl = arguments?.getString(ARG_VIDEO_URL)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_youtube_player, container, false)
        youTubePlayerView = view.findViewById(R.id.youtubePlayerView)
        view.findViewById<ImageButton>(R.id.btnClose).setOnClickListener {
            dismiss()
        }
        // The !! requires the inflated layout to contain youtubePlayerView.
        lifecycle.addObserver(youTubePlayerView!!)
        videoUrl?.let { url ->
            val videoId = extractYouTubeId(url) ?: url
            youTubePlayerView?.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
                override fun onReady(youTubePlayer: YouTubePlayer) {
                    youTubePlayer.loadVideo(videoId, 0f)
                }
            })
        }
        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        youTubePlayerView?.release()
    }

    companion object {
        private const val ARG_VIDEO_URL = "arg_video_url"
        fun newInstance(videoUrl: String): YouTubePlayerDialogFragment {
            val fragment = YouTubePlayerDialogFragment()
            val args = Bundle()
            args.putString(ARG_VIDEO_URL, videoUrl)
            fragment.arguments = args
            return fragment
        }
        /**
         * For example, youtu.be/abc and watch?v=abc both give abc, and a URL without v falls back
         * to its last path segment, so /embed/abc gives abc. Any exception gives null.
         */
        fun extractYouTubeId(url: String): String? {
            return try {
                val uri = Uri.parse(url)
                if (uri.host?.contains("youtu.be") == true) {
                    uri.lastPathSegment
                } else {
                    uri.getQueryParameter("v")?.takeIf { it.isNotEmpty() }
                        ?: uri.path?.split("/")?.lastOrNull()
                }
            } catch (_: Throwable) {
                null
            }
        }
    }
}
