/*
 * Gives Moshi a custom reader and writer for a map of String to SocialLinkBasic. The factory
 * matches only that exact parameterized Map type and hands back a new SocialsMapAdapter; for every
 * other type it returns null so Moshi keeps searching. The adapter accepts a JSON object whose
 * values are either a plain URL string or a nested object with label, url and icon. It reads null
 * as null and any array as an empty map. On writing, each entry always comes out as a nested
 * object.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import timber.log.Timber

/**
 * Hands SocialsMapAdapter out for Map<String, SocialLinkBasic> (HostDetail.socials).
 */
object SocialsJsonAdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // Anything that is not a parameterized java.util.Map returns null, which tells Moshi this
        // factory does not handle the type; the annotations set is never checked, so a qualifier
        // does not change the match.
        if (type !is ParameterizedType || Types.getRawType(type) != Map::class.java) return null
        val (key, value) = type.actualTypeArguments
        // Both type arguments must match exactly, so for example Map<String, String> is refused
        // here and left to other adapters.
        if (Types.getRawType(key) != String::class.java || Types.getRawType(value) != SocialLinkBasic::class.java) return null
        return SocialsMapAdapter()
    }


/**
 * Holds no state, so each create call can safely return a new instance.
 */
private class SocialsMapAdapter : JsonAdapter<Map<String, SocialLinkBasic>>() {
        override fun fromJson(reader: JsonReader): Map<String, SocialLinkBasic>? {
            return when (reader.peek()) {
                JsonReader.Token.BEGIN_OBJECT -> {
                    Timber.d("SocialsMapAdapter: deserializing socials as object")
                    val map = mutableMapOf<String, SocialLinkBasic>()
                    reader.beginObject()
                    while (reader.hasNext()) {
                        // A repeated key overwrites the earlier entry, since each value is stored
                        // with map[key].
                        val key = reader.nextName()
                        when (reader.peek()) {
                            // A bare string value becomes the URL, and the key doubles as its
                            // label.
                            JsonReader.Token.STRING -> {
                                // key: "website", value: "https://..."
                                map[key] = SocialLinkBasic(
                                    label = key,
                                    url = reader.nextString(),
                                    icon = null
                                )
                            }
                            // Unknown nested fields are skipped and missing or null ones stay null,
                            // so an entry can hold a null label or url.
                            JsonReader.Token.BEGIN_OBJECT -> {
                                // key: "instagram", value: { "label": "Instagram", "url": "...", "icon": "..." }
                                var label: String? = null
                                var url: String? = null
                                var icon: String? = null
                                reader.beginObject()
                                while (reader.hasNext()) {
                                    when (reader.nextName()) {
                                        "label" -> label = reader.nextStringOrNull()
                                        "url" -> url = reader.nextStringOrNull()
                                        "icon" -> icon = reader.nextStringOrNull()
                                        else -> reader.skipValue()
                                    }
                                }
                                reader.endObject()
                                // Stored even when all three fields stayed null, so an empty
                                // object {} yields SocialLinkBasic(null, null, null).
                                map[key] = SocialLinkBasic(label, url, icon)
                            }
                            // The null is consumed and no entry is added, so {"x": null} gives an
                            // empty map rather than a key with no link.
                            JsonReader.Token.NULL -> {
                                reader.nextNull<Unit>()
                            }
                            else -> reader.skipValue()
                        }
                    }
                    reader.endObject()
                    map
                }
                JsonReader.Token.NULL -> {
                    Timber.d("SocialsMapAdapter: socials is null")
                    reader.nextNull<Unit>()
                    null
                }
                // Every element is skipped, so even a non-empty array such as [{"url":"x"}] loses
                // its contents.
                JsonReader.Token.BEGIN_ARRAY -> {
                    Timber.d("SocialsMapAdapter: socials is array, converting to empty map")
                    // socials came as an array (maybe []), just convert to empty map
                    reader.beginArray()
                    while (reader.hasNext()) {
                        reader.skipValue()
                    }
                    reader.endArray()
                    emptyMap()
                }
                else -> {
                    // Numbers, booleans and bare strings at the top level are consumed and read as
                    // a missing map.
                    Timber.w("SocialsMapAdapter: unexpected token type %s", reader.peek())
                    reader.skipValue()
                    null
                }
            }
        }

        /** A nested field given as JSON null stays null, as a missing one does. */
        private fun JsonReader.nextStringOrNull(): String? = if (peek() == JsonReader.Token.NULL) nextNull() else nextString()

        /**
         * Every link is written in nested-object form, so an entry read from a plain string comes
         * back as an object with its key as the label.
         */
        override fun toJson(writer: JsonWriter, value: Map<String, SocialLinkBasic>?) {
            // A null map is written as JSON null, mirroring what fromJson returns for a null
            // token.
            if (value == null) {
                writer.nullValue()
                return
            }
            writer.beginObject()
            value.forEach { (key, link) ->
                writer.name(key)
                writer.beginObject()
                writer.name("label").value(link.label)
                writer.name("url").value(link.url)
                writer.name("icon").value(link.icon)
                writer.endObject()
            }
            writer.endObject()
        }
    }
}
