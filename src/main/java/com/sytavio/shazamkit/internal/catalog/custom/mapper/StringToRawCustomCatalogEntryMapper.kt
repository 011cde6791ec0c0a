/*
 * Parses one catalog line with Gson. The injected decoder turns the base64 text into the signature
 * bytes.
 */
package com.sytavio.shazamkit.internal.catalog.custom.mapper

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.sytavio.shazamkit.MediaItem
import com.sytavio.shazamkit.internal.catalog.custom.model.Id
import com.sytavio.shazamkit.internal.catalog.custom.model.RawCustomCatalogEntry
import com.sytavio.shazamkit.internal.catalog.custom.model.RawSignature
import com.sytavio.shazamkit.internal.extensions.getStringMember

/**
 * Reads one line of catalog data, {"id": …, "signature": base64, "mediaItem": {key: value}}; a
 * line without "id" or "signature" throws.
 */
internal class StringToRawCustomCatalogEntryMapper(
    private val decodeBase64: (String) -> ByteArray
) : (String) -> RawCustomCatalogEntry {

    override fun invoke(line: String): RawCustomCatalogEntry {
        val entry = JsonParser.parseString(line)
        // A missing "mediaItem" gives null here, which becomes an empty parameter map below. A
        // line that is not a JSON object makes asJsonObject throw. Gson reads JSON numbers in this
        // map as Double.
        val parameters: Map<String, Any>? = Gson().fromJson(entry.asJsonObject.get("mediaItem"), PARAMETERS_TYPE)
        return RawCustomCatalogEntry(
            id = Id(entry.getStringMember("id")),
            signature = RawSignature(decodeBase64(entry.getStringMember("signature"))),
            mediaItem = MediaItem(parameters.orEmpty())
        )
    }

    private companion object {
        /**
         * The anonymous TypeToken subclass keeps the generic Map type, which a class literal would
         * erase.
         */
        val PARAMETERS_TYPE = object : TypeToken<Map<String, Any>>() {}.type
    }
}
