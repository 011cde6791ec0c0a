package com.sytavio.shazamkit.internal.catalog.custom.mapper

import android.util.Base64

/**
 * Decodes standard base64, line breaks allowed; throws IllegalArgumentException on bad input.
 */
internal object Base64Decoder : (String) -> ByteArray {
    /**
     * Base64.DEFAULT takes the standard alphabet with padding and ignores line breaks.
     */
    override fun invoke(encoded: String): ByteArray = Base64.decode(encoded, Base64.DEFAULT)
}
