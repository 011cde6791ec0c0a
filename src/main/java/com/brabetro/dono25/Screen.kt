/*
 * A closed set of navigation destinations; the two detail screens carry the host slug or schedule
 * entry they display.
 */
package com.brabetro.dono25

import com.brabetro.dono25.data.remote.ScheduleEntry

sealed class Screen {
    object Home : Screen()
    object Streams : Screen()
    object Schedule : Screen()
    object Hosts : Screen()
    data class HostDetails(val hostSlug: String) : Screen()
    data class ScheduleDetails(val entry: ScheduleEntry) : Screen()
    object Settings : Screen()
    object About : Screen()
}
