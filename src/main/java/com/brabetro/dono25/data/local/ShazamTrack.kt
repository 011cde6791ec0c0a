/*
 * Immutable record of one recognized song; data-class equality compares all five fields.
 */
package com.brabetro.dono25.data.local

/**
 * When not passed, recognizedAt is the epoch-millisecond clock at construction.
 */
data class ShazamTrack(
    val title: String,
    val artist: String,
    val artworkUrl: String? = null,
    val shazamId: String? = null,
    val recognizedAt: Long = System.currentTimeMillis(),
)
