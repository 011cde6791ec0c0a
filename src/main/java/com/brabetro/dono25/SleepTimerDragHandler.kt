/*
 * Turns drag gestures on a circular sleep-timer dial into a minute count. Each drag position
 * becomes an angle around the centre of the measured dial size. That angle is mapped onto
 * minMinutes plus a share of totalRange, clamped to maxMinutes, and reported through both
 * callbacks as minutes and as seconds.
 */
package com.brabetro.dono25

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize

// Обработчик перетаскивания по циферблату таймера сна
class SleepTimerDragHandler(private val minMinutes: Int, private val totalRange: Float,
                            private val maxMinutes: Int,
                            private val onSelectedMinutesChange: (Int) -> Unit,
                            private val onRemainingSecondsChange: (Int) -> Unit,
                            private val sizePx: MutableState<IntSize>
                            ) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Example for a 200×200 px dial: a touch at (200, 100) gives atan2 0°, which becomes 90°
        // after the shift, a quarter turn. With minMinutes 5 and totalRange 120 that is 5 + 30 =
        // 35 minutes, reported as 35 and 2100 seconds. sizePx is read on every event, so it must
        // hold the current size. Consuming the change keeps other gesture detectors from acting on
        // the same movement.
        detectDragGestures(onDrag = { change, _ ->
            val center = Offset(sizePx.value.width / 2f, sizePx.value.height / 2f)
            val pos = change.position
            val angle = kotlin.math.atan2((pos.y - center.y).toDouble(), (pos.x - center.x).toDouble())
            val deg = Math.toDegrees(angle).toFloat()
            // угол от верхней точки по часовой стрелке в диапазоне [0, 360)
            val normalized = ((deg + 90f) % 360f + 360f) % 360f
            val minutes = minMinutes + ((normalized / 360f) * totalRange).toInt()
            val clamped = minutes.coerceIn(minMinutes, maxMinutes)
            onSelectedMinutesChange(clamped)
            onRemainingSecondsChange(clamped * 60)
            change.consume()
        })
    }
}
