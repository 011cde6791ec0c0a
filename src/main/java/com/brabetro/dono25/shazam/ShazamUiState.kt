package com.brabetro.dono25.shazam

import com.brabetro.dono25.data.local.ShazamTrack

/** UI state for Shazam recognition. */
data class ShazamUiState(
    val isRunning: Boolean = false,
    val status: String = "Idle",
    val warning: String? = null,
    val artworkUrl: String? = null,
    val lastTitle: String? = null,
    val lastArtist: String? = null,
    val lastArtists: List<String> = emptyList(),
    val lastShazamId: String? = null,
    val isArtistConfirmed: Boolean = false,
    val playlist: List<ShazamTrack> = emptyList(),
    val error: String? = null
)
