/*
 * Fixed start and stop labels, as composable lambdas that can be placed inside a button's row
 * scope.
 */
package com.brabetro.dono25.shazam

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val startButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Start")
}

internal val stopButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Stop")
}
