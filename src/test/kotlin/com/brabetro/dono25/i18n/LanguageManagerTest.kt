/*
 * Tests LanguageManager's global language state and its choice of text from per-language maps. The
 * state is shared across tests, so @After resets it with initializeLanguage(null).
 */
package com.brabetro.dono25.i18n

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class LanguageManagerTest {
    @After
    fun reset() = LanguageManager.initializeLanguage(null)

    @Test
    fun setKeepsTheCurrentLanguageOnAnUnknownCodeButInitializeResets() {
        LanguageManager.setLanguage("uz-cyrillic")
        // "ru" is not a supported code, so setLanguage ignores it and uz-cyrillic stays current.
        LanguageManager.setLanguage("ru")
        assertEquals("uz-cyrillic", LanguageManager.currentLanguage.value)
        // initializeLanguage handles an unknown code differently from setLanguage: it resets to
        // uz-latin.
        LanguageManager.initializeLanguage("ru")
        assertEquals("uz-latin", LanguageManager.currentLanguageValue())
        LanguageManager.initializeLanguage("uz-cyrillic")
        assertEquals("uz-cyrillic", LanguageManager.currentLanguageValue())
    }

    @Test
    fun selectTextFallsBackToLatinThenAnyValue() {
        LanguageManager.setLanguage("uz-cyrillic")
        // The lookup order is the current language, then uz-latin, then any value. An empty map
        // gives null, and a null map gives the default argument.
        assertEquals("Лотин", LanguageManager.selectText(mapOf("uz-latin" to "Lotin", "uz-cyrillic" to "Лотин")))
        assertEquals("Lotin", LanguageManager.selectText(mapOf("ru" to "x", "uz-latin" to "Lotin")))
        assertEquals("x", LanguageManager.selectText(mapOf("ru" to "x")))
        assertNull(LanguageManager.selectText(emptyMap()))
        assertEquals("-", LanguageManager.selectText(null, "-"))
    }
}
