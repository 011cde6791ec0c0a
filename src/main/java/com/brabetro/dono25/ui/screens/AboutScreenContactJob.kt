package com.brabetro.dono25.ui.screens

/**
 * Runs the contact refresh callback from a coroutine so it can be launched as its own job.
 */
internal suspend fun aboutScreenContactJob(refreshContact: () -> Unit) {
    refreshContact()
}
