/*
 * Copies length bytes between arrays, with the same argument order as System.arraycopy.
 */
package com.sytavio.shazamkit.internal.session.streaming.ingestion

internal interface ArrayCopyUtil {
    fun arrayCopy(srcArray: ByteArray, srcPos: Int, destinationArray: ByteArray, destinationPos: Int, length: Int)
}
