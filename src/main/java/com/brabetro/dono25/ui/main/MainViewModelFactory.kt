/*
 * Builds MainViewModel for ViewModelProvider, passing the six dependencies held by the factory to
 * its constructor. Any class that MainViewModel cannot be assigned to is rejected with
 * IllegalArgumentException.
 */
package com.brabetro.dono25.ui.main

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.data.repository.RadioAppsCacheManager
import com.brabetro.dono25.data.repository.RadioAppsRepository
import com.brabetro.dono25.services.LiveStatusProvider
import com.brabetro.dono25.services.RadioAppsSectionRefresher

class MainViewModelFactory(
    private val cacheManager: RadioAppsCacheManager,
    private val dataStore: LocalDataStore,
    private val repository: RadioAppsRepository,
    private val sectionRefresher: RadioAppsSectionRefresher,
    private val liveStatusProvider: LiveStatusProvider,
    private val context: Context
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom passes for MainViewModel itself and for any of its supertypes, such as
        // ViewModel.
        if (modelClass.isAssignableFrom(MainViewModel::class.java)) {

            // The unchecked cast holds because the check above guarantees that T is MainViewModel
            // or one of its supertypes.
            return MainViewModel(
                cacheManager,
                dataStore,
                repository,
                sectionRefresher,
                liveStatusProvider,
                context
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
