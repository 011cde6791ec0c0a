/*
 * Reads a List<String> field sent either as one comma-separated string or as a string array, and
 * writes it back as a JSON array. Unlike StringListOrI18nMapAdapter, it returns empty lists rather
 * than null for blank or unexpected input, keeping null only for JSON null.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class StringOrStringArrayAdapter {
    @FromJson
    @StringOrStringArray
    fun fromJson(reader: JsonReader): List<String>? {
        // Defensive: unknown token types return an empty list
        return when (reader.peek()) {
            JsonReader.Token.STRING -> {
                val raw = reader.nextString().trim()
                // Treat truly blank or literal 'Array' as empty
                if (raw.isBlank() || raw.equals("Array", ignoreCase = true)) {
                    // Example: a value of only spaces or "array" gives an empty list, while "a,,b"
                    // splits into [a, b].
                    emptyList()
                } else {
                    // Split on commas and strip each
                    raw.split(',')
                        .map { it.trim() }
                        .filter { it.isNotBlank() }
                }
            }
            JsonReader.Token.NULL -> {
                reader.nextNull<Unit>()
                null
            }
            JsonReader.Token.BEGIN_ARRAY -> {
                val list = mutableListOf<String>()
                reader.beginArray()
                while (reader.hasNext()) {
                    when (reader.peek()) {
                        // Array strings are kept as they are, blank ones included, so ["", "x"]
                        // gives two items.
                        JsonReader.Token.STRING -> list += reader.nextString()
                        JsonReader.Token.NULL -> reader.nextNull<Unit>()
                        else -> reader.skipValue()
                    }
                }
                reader.endArray()
                // An array holding only nulls, such as [null], ends up as an empty list.
                list
            }
            else -> {
                // Defensive: unknown token, skip it and return empty list
                reader.skipValue()
                emptyList()
            }
        }
    }

    @ToJson
    fun toJson(writer: JsonWriter, @StringOrStringArray value: List<String>?) {
        if (value == null) {
            writer.nullValue()
        } else {
            writer.beginArray()
            value.forEach { writer.value(it) }
            writer.endArray()
        }
    }
}
