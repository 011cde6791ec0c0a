/*
 * Exposes Base64Decoder as a plain function from a string to decoded bytes.
 */
package com.sytavio.shazamkit.internal.injector.catalog.custom.mapper

import com.sytavio.shazamkit.internal.catalog.custom.mapper.Base64Decoder

internal object Base64DecoderInjector {

    fun base64Decoder(): (String) -> ByteArray =
        Base64Decoder
}
