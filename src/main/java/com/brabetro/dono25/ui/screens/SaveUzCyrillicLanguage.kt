package com.brabetro.dono25.ui.screens

import com.brabetro.dono25.data.local.LocalDataStore

private suspend fun saveUzCyrillicLanguage(dataStore: LocalDataStore) {
    // The stored tag must match what the language reader expects.
    dataStore.saveLanguage("uz-cyrillic")
}
