package com.brabetro.dono25.data.local

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/* ================================ IO helpers ================================ */

internal suspend inline fun <T> io(crossinline block: () -> T): T = withContext(Dispatchers.IO) { block() }
