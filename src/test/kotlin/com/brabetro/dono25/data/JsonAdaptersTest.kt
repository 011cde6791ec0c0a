/*
 * Checks the three Moshi adapters one value at a time through a sentinel-terminated reader. The
 * tests cover the language fallback order, blank and null handling, comma splitting, and which
 * inputs give null or an empty list.
 */
package com.brabetro.dono25.data

import com.brabetro.dono25.data.remote.StringListOrI18nMapAdapter
import com.brabetro.dono25.data.remote.StringOrI18nMapAdapter
import com.brabetro.dono25.data.remote.StringOrStringArrayAdapter
import com.brabetro.dono25.i18n.LanguageManager
import com.squareup.moshi.JsonReader
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class JsonAdaptersTest {
    /**
     * Wraps json in an array ahead of the end marker, so parse reads exactly one value.
     */
    private fun <T> read(json: String, parse: (JsonReader) -> T): T {
        // Each value is followed by a sentinel so a test fails when the adapter leaves tokens unread.
        val reader = JsonReader.of(Buffer().writeUtf8("[$json, \"end\"]"))
        reader.beginArray()
        return parse(reader).also { assertEquals("end", reader.nextString()) }
    }

    private val text = StringOrI18nMapAdapter()
    private val list = StringListOrI18nMapAdapter()
    private val array = StringOrStringArrayAdapter()

    /**
     * The language is process-wide state in LanguageManager, so it is reset after each test.
     */
    @After
    fun resetLanguage() = LanguageManager.initializeLanguage(null)

    @Test
    fun stringOrI18nMapPicksCurrentLanguageThenFallbacks() {
        assertEquals("Salom", read("\"Salom\"", text::fromJson))
        // A blank string, JSON null and an array all read as null.
        assertNull(read("\"  \"", text::fromJson))
        assertNull(read("null", text::fromJson))
        assertNull(read("[1, 2]", text::fromJson))
        LanguageManager.setLanguage("uz-cyrillic")
        assertEquals("Салом", read("""{"uz-latin": "Salom", "uz-cyrillic": "Салом"}""", text::fromJson))
        // When the current language is missing, uz-latin is preferred over ru.
        assertEquals("Salom", read("""{"ru": "Привет", "uz-latin": "Salom"}""", text::fromJson))
        // A null for the current language falls through to the next value present.
        assertEquals("Привет", read("""{"ru": "Привет", "uz-cyrillic": null}""", text::fromJson))
    }

    @Test
    fun stringListOrI18nMapNeverGivesAnEmptyList() {
        // A string is split on commas and trimmed, and blank parts are dropped.
        assertEquals(listOf("a", "b"), read("\" a, b ,, \"", list::fromJson))
        assertNull(read("\" Array \"", list::fromJson))
        // Blanks, nulls and non-strings inside an array are dropped.
        assertEquals(listOf("x"), read("""["x", " ", null, 3]""", list::fromJson))
        assertNull(read("""[" ", null]""", list::fromJson))
        assertNull(read("42", list::fromJson))
        LanguageManager.setLanguage("uz-cyrillic")
        assertEquals(listOf("Али"), read("""{"uz-latin": ["Ali"], "uz-cyrillic": ["Али"]}""", list::fromJson))
        // A plain string under the current language does not count as a list, so the uz-latin list
        // is used instead.
        assertEquals(listOf("Ali"), read("""{"uz-latin": ["Ali"], "uz-cyrillic": "Али"}""", list::fromJson))
        // An empty list reads as null, never as an empty list.
        assertNull(read("""{"uz-latin": []}""", list::fromJson))
    }

    @Test
    fun stringOrStringArrayGivesEmptyListsButNullForNull() {
        assertEquals(listOf("a", "b"), read("\"a,b\"", array::fromJson))
        assertEquals(emptyList<String>(), read("\"Array\"", array::fromJson))
        // This adapter does not trim or drop blanks. It drops only nulls and non-strings.
        assertEquals(listOf("a", " "), read("""["a", " ", null, {}]""", array::fromJson))
        // The literal Array and an object read as empty lists, while JSON null stays null.
        assertEquals(emptyList<String>(), read("""{"a": 1}""", array::fromJson))
        assertNull(read("null", array::fromJson))
    }
}
