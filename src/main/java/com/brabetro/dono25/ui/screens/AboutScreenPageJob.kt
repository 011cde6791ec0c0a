package com.brabetro.dono25.ui.screens

/**
 * Runs the page refresh callback from a coroutine so it can be launched as its own job.
 */
internal suspend fun aboutScreenPageJob(refreshPage: () -> Unit) {
    refreshPage()
}
