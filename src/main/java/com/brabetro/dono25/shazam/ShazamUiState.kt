package com.brabetro.dono25.shazam

import com.brabetro.dono25.data.local.ShazamTrack

/** UI state for Shazam recognition. */
data class ShazamUiState(
    val isListening: Boolean = false,
    val statusMessage: String = "Idle",
    val warningMessage: String? = null,
    val artworkUrl: String? = null,
    val title: String? = null,
    val artist: String? = null,
    val lastArtists: List<String> = emptyList(),
    val shazamId: String? = null,
    val hasMatch: Boolean = false,
    val playlist: List<ShazamTrack> = emptyList(),
    val errorMessage: String? = null
)
