/*
 * Reads a List<String> field that the server may send as a comma-separated string, a string array
 * or an object of per-language arrays. When writing, it produces a plain array. Moshi calls
 * fromJson and toJson for properties qualified with @StringListOrI18nMap. Every read path drops
 * blank and null items and turns an empty result into null, so callers see either null or a
 * non-empty list. For a language object it picks one list through LanguageManager, so the same
 * JSON can decode differently depending on the language active at parse time.
 */
package com.brabetro.dono25.data.remote

import com.brabetro.dono25.i18n.LanguageManager
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import timber.log.Timber

/**
 * Handles JSON fields that may be:
 * - a single String
 * - an Array of Strings
 * - an object { "uz-cyrillic": [...], "uz-latin": [...] }
 *
 * CRITICAL: This adapter must NEVER return empty arrays.
 * If the field is a single string, it is split on commas into a list.
 * If the field is empty or missing, return null.
 */
class StringListOrI18nMapAdapter {

    /**
     * Reads exactly one JSON value whatever its token type, so the reader stays in step for the
     * enclosing object.
     */
    @FromJson
    @StringListOrI18nMap
    fun fromJson(reader: JsonReader): List<String>? {
        val tokenType = reader.peek()
        Timber.d("StringListOrI18nMapAdapter.fromJson: tokenType=%s", tokenType)

        return when (tokenType) {
            JsonReader.Token.STRING -> {
                // Trimming first means a value of only spaces counts as blank and returns null
                // below.
                val raw = reader.nextString().trim()
                Timber.d("StringListOrI18nMapAdapter: String token: '%s'", raw)

                // Never return empty lists for strings
                if (raw.isBlank() || raw.equals("Array", ignoreCase = true)) {
                    Timber.d("StringListOrI18nMapAdapter: Blank or 'Array' string, returning null")
                    return null
                }

                // Split on comma to allow inline lists: "a, b, c"
                val items = raw.split(',')
                    .map { it.trim() }
                    .filter { it.isNotBlank() }

                Timber.d("StringListOrI18nMapAdapter: Comma-separated string result: %d items", items.size)
                // Example: " a, ,b " is trimmed to "a, ,b", splits into "a", " ", "b" and keeps
                // [a, b]; a value of only commas such as ",," yields no items and so null.
                items.takeIf { it.isNotEmpty() }
            }

            JsonReader.Token.NULL -> {
                reader.nextNull<Unit>()
                Timber.d("StringListOrI18nMapAdapter: NULL token, returning null")
                null
            }

            JsonReader.Token.BEGIN_ARRAY -> {
                val list = mutableListOf<String>()
                reader.beginArray()
                while (reader.hasNext()) {
                    when (reader.peek()) {
                        JsonReader.Token.STRING -> {
                            val value = reader.nextString()
                            // Blank entries are dropped, but kept entries are not trimmed as on
                            // the string path, so " x " stays " x ".
                            if (value.isNotBlank()) {
                                list += value
                                Timber.d("StringListOrI18nMapAdapter: Added string from array: '%s'", value)
                            }
                        }
                        JsonReader.Token.NULL -> {
                            reader.nextNull<Unit>()
                            Timber.d("StringListOrI18nMapAdapter: Skipped NULL in array")
                        }
                        else -> {
                            Timber.d("StringListOrI18nMapAdapter: Skipped unexpected token in array: %s", reader.peek())
                            // Nested arrays, objects, numbers and booleans are skipped whole, so
                            // [1, "a"] gives [a].
                            reader.skipValue()
                        }
                    }
                }
                reader.endArray()

                // CRITICAL: Return null if empty, not an empty list
                if (list.isEmpty()) {
                    Timber.d("StringListOrI18nMapAdapter: Empty array result, returning null")
                    null
                } else {
                    Timber.d("StringListOrI18nMapAdapter: Returning array with %d items", list.size)
                    list
                }
            }

            JsonReader.Token.BEGIN_OBJECT -> {
                // Collects one list per language key before choosing, because the wanted language
                // may appear after other keys in the object.
                val map = mutableMapOf<String, MutableList<String>>()
                reader.beginObject()
                while (reader.hasNext()) {
                    val lang = reader.nextName()
                    Timber.d("StringListOrI18nMapAdapter: Reading lang key: %s", lang)

                    // Only an array is accepted per language; a string value such as "uz-latin":
                    // "a" is skipped, not split on commas.
                    if (reader.peek() == JsonReader.Token.BEGIN_ARRAY) {
                        val values = mutableListOf<String>()
                        reader.beginArray()
                        while (reader.hasNext()) {
                            when (reader.peek()) {
                                JsonReader.Token.STRING -> {
                                    val value = reader.nextString()
                                    if (value.isNotBlank()) {
                                        values += value
                                        Timber.d("StringListOrI18nMapAdapter: Added to lang %s: '%s'", lang, value)
                                    }
                                }
                                JsonReader.Token.NULL -> {
                                    reader.nextNull<Unit>()
                                    Timber.d("StringListOrI18nMapAdapter: Skipped NULL in lang %s", lang)
                                }
                                else -> {
                                    Timber.d("StringListOrI18nMapAdapter: Skipped unexpected token in lang %s: %s", lang, reader.peek())
                                    reader.skipValue()
                                }
                            }
                        }
                        reader.endArray()

                        // Only add language if it has values
                        if (values.isNotEmpty()) {
                            // Because empty lists are never stored, a language holding only blanks
                            // or nulls falls through to the next choice in the lookup below.
                            map[lang] = values
                            Timber.d("StringListOrI18nMapAdapter: Stored lang map %s with %d items", lang, values.size)
                        }
                    } else {
                        Timber.d("StringListOrI18nMapAdapter: Unexpected token for lang %s value: %s", lang, reader.peek())
                        reader.skipValue()
                    }
                }
                reader.endObject()

                // Pick current language if available, else uz-latin, else uz-cyrillic, else first list
                val currentLang = try {
                    // Any exception here is caught and logged, leaving currentLang null so the
                    // lookup goes straight to the uz-latin fallback.
                    LanguageManager.currentLanguageValue()
                } catch (e: Exception) {
                    Timber.w(e, "StringListOrI18nMapAdapter: Failed to get current language")
                    null
                }

                // Example: with current language ru and {"ru": [], "uz-cyrillic": ["a"]}, ru was
                // never stored and uz-latin is absent, so [a] is returned; the last fallback takes
                // the first stored key in JSON order, since mutableMapOf keeps insertion order.
                val result = map[currentLang]
                    ?: map["uz-latin"]
                    ?: map["uz-cyrillic"]
                    ?: map.values.firstOrNull()

                Timber.d("StringListOrI18nMapAdapter: i18n map result (current=%s, langs=%s, selected=%d items)",
                    currentLang, map.keys, result?.size ?: 0)

                // An object with no usable language list gives null here.
                result
            }

            else -> {
                // Defensive: unknown token type, skip and return null
                Timber.w("StringListOrI18nMapAdapter: Unexpected token type: %s, skipping", tokenType)
                // Skipping consumes the whole value so parsing of the surrounding JSON can
                // continue.
                reader.skipValue()
                null
            }
        }
    }

    @ToJson
    fun toJson(writer: JsonWriter, @StringListOrI18nMap value: List<String>?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginArray()
        value.forEach { writer.value(it) }
        writer.endArray()
    }
}
