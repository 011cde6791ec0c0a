package com.brabetro.dono25.data.remote

import com.brabetro.dono25.i18n.LanguageManager
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

/**
 * Reduces a string or per-language object to one string for the current language.
 */
class StringOrI18nMapAdapter {
    /**
     * Handles fields that can be either a simple string or an internationalized object
     * containing translations for different languages.
     *
     * Examples:
     * - String: "North Fork Bridge"
     * - Object: {"uz-cyrillic": "Шимол тумани кўдриги", "uz-latin": "Shimol tumani ko'prigi", "ru-cyrillic": "Мостик у Северної гілки"}
     *
     * Returns the value for the current language, or falls back to the default available language.
     */
    @FromJson
    @StringOrI18nMap
    fun fromJson(reader: JsonReader): String? {
        return when (reader.peek()) {
            JsonReader.Token.STRING -> {
                val str = reader.nextString()
                // Blank strings become null, but the raw string is returned untrimmed.
                if (str.isBlank()) null else str
            }
            JsonReader.Token.NULL -> {
                reader.nextNull<Unit>()
                null
            }
            JsonReader.Token.BEGIN_OBJECT -> {
                val map = mutableMapOf<String, String>()
                reader.beginObject()
                while (reader.hasNext()) {
                    val lang = reader.nextName()
                    // Non-null values go through nextString, so a nested object or array as a
                    // language value throws instead of being skipped.
                    val value = if (reader.peek() == JsonReader.Token.NULL) {
                        reader.nextNull<Unit>()
                        null
                    } else {
                        reader.nextString()
                    }
                    if (value != null) {
                        map[lang] = value
                    }
                }
                reader.endObject()

                // Return current language, or fall back
                val currentLanguage = LanguageManager.currentLanguageValue()
                // Blank translations are kept, so a blank current-language value wins over a
                // non-blank fallback.
                map[currentLanguage] ?: map["uz-latin"] ?: map["uz-cyrillic"] ?: map.values.firstOrNull()
            }
            else -> {
                reader.skipValue()
                null
            }
        }
    }

    /**
     * Writes the value back to JSON.
     * If it's a plain string, writes as a string.
     * The string is written as-is, without language wrapping on serialization.
     */
    @ToJson
    fun toJson(writer: JsonWriter, @StringOrI18nMap value: String?) {
        if (value == null) {
            writer.nullValue()
        } else {
            writer.value(value)
        }
    }
}
