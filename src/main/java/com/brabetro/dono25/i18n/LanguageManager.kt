/*
 * Keeps the current language as an observable flow limited to two script variants, and picks text
 * from translation maps by that language. Both initializeLanguage and setLanguage reject codes
 * outside supportedLanguages. On a rejected code, initialization falls back to the Latin default,
 * while setLanguage keeps the value it had. selectText reads the same state, so its result follows
 * whichever call ran last.
 */
package com.brabetro.dono25.i18n

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

object LanguageManager {

    private const val SUPPORTED_LANGUAGE_LATIN = "uz-latin"
    private const val SUPPORTED_LANGUAGE_CYRILLIC = "uz-cyrillic"
    private const val DEFAULT_LANGUAGE = SUPPORTED_LANGUAGE_LATIN

    val supportedLanguages = listOf(SUPPORTED_LANGUAGE_LATIN, SUPPORTED_LANGUAGE_CYRILLIC)

    /**
     * Starts at the Latin default, so reads made before initializeLanguage still see a supported
     * code.
     */
    private val _currentLanguage = MutableStateFlow(DEFAULT_LANGUAGE)
    val currentLanguage: StateFlow<String> = _currentLanguage.asStateFlow()

    fun setLanguage(language: String) {
        // Matching is exact and case-sensitive: "uz-Latin" is rejected and the earlier value
        // stays.
        if (language in supportedLanguages) {
            _currentLanguage.value = language
            Timber.d("LanguageManager: Language changed to $language")
        } else {
            Timber.w("LanguageManager: Unsupported language $language, keeping ${_currentLanguage.value}")
        }
    }

    fun currentLanguageValue(): String = _currentLanguage.value

    fun initializeLanguage(language: String?) {
        // Null or unknown input resets to the default, e.g. initializeLanguage("en") gives
        // "uz-latin".
        _currentLanguage.value = when {
            language != null && language in supportedLanguages -> language
            else -> DEFAULT_LANGUAGE
        }
        Timber.d("LanguageManager: Initialized with language ${_currentLanguage.value}")
    }

    fun selectText(translations: Map<String, String>?): String? {
        if (translations.isNullOrEmpty()) return null
        // Fallback order is current language, then Latin, then the first value in the map's
        // iteration order. With "uz-cyrillic" current and only {"uz-latin": "Salom"}, the result
        // is "Salom".
        return translations[_currentLanguage.value]
            ?: translations[SUPPORTED_LANGUAGE_LATIN]
            ?: translations.values.firstOrNull()
    }

    /**
     * A one-argument call resolves to the nullable overload, because Kotlin prefers the candidate
     * that needs no default value. This one is chosen only when default is passed.
     */
    fun selectText(translations: Map<String, String>?, default: String = ""): String {
        return selectText(translations) ?: default
    }
}
