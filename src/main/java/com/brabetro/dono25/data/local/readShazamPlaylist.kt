package com.brabetro.dono25.data.local

suspend fun LocalDataStore.getShazamPlaylist(): List<ShazamTrack> = io {
    // Missing key parses as "[]"; a null parse result becomes an empty list.
    shazamPlaylistAdapter.fromJson(prefs.getString("shazam_playlist", null) ?: "[]") ?: emptyList()
}
