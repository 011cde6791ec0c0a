/*
 * Turns weekdays into fixed schedule slugs, for today, tomorrow or any given day, using the
 * device's current date.
 */
package com.brabetro.dono25.services

import java.time.DayOfWeek
import java.time.LocalDate

object ScheduleDaySlugMapper {
    private val map = mapOf(
        DayOfWeek.MONDAY to "dushanba",
        DayOfWeek.TUESDAY to "seshanba",
        DayOfWeek.WEDNESDAY to "chorshanba",
        DayOfWeek.THURSDAY to "payshanba",
        DayOfWeek.FRIDAY to "juma",
        DayOfWeek.SATURDAY to "shanba",
        DayOfWeek.SUNDAY to "yakshanba"
    )

    fun todaySlug(): String = slug(LocalDate.now().dayOfWeek)

    /**
     * plus wraps around the week, so on Sunday this returns "dushanba".
     */
    fun tomorrowSlug(): String = slug(LocalDate.now().dayOfWeek.plus(1))

    /**
     * All seven days are in map, so the fallback is used only if map has no entry for d.
     */
    fun slug(d: DayOfWeek): String = map[d] ?: "dushanba"
}
