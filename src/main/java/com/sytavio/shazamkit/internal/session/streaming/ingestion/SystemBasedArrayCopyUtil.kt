/*
 * Implements ArrayCopyUtil by passing byte-array copies straight to System.arraycopy, which throws
 * on out-of-range positions.
 */
package com.sytavio.shazamkit.internal.session.streaming.ingestion

internal object SystemBasedArrayCopyUtil : ArrayCopyUtil {
    override fun arrayCopy(srcArray: ByteArray, srcPos: Int, destinationArray: ByteArray, destinationPos: Int, length: Int) {
        System.arraycopy(srcArray, srcPos, destinationArray, destinationPos, length)
    }
}
