/*
 * Read-only now-playing state, implemented by NowPlayingRegistry.
 */
package com.brabetro.dono25.services

import kotlinx.coroutines.flow.StateFlow

interface NowPlayingSource {
    val nowPlaying: StateFlow<NowPlayingInfo>
}
