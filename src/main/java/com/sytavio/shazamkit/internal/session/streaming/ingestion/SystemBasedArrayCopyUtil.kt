package com.sytavio.shazamkit.internal.session.streaming.ingestion

/**
 * Delegates to System.arraycopy, which throws on out-of-range positions or lengths.
 */
object SystemBasedArrayCopyUtil : ArrayCopyUtil {
    override fun arrayCopy(src: ByteArray, srcPos: Int, dest: ByteArray, destPos: Int, length: Int) {
        System.arraycopy(src, srcPos, dest, destPos, length)
    }
}
