// Stand-in for media3's UnstableApi marker (androidx.media3:media3-common), which cannot be had here.
package androidx.media3.common.util

@RequiresOptIn
annotation class UnstableApi
