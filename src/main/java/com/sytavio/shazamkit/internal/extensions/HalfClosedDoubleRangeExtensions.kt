/*
 * Lets `in` test a position, including the lower bound but excluding the upper.
 */
package com.sytavio.shazamkit.internal.extensions

import com.sytavio.shazamkit.HalfClosedDoubleRange

internal operator fun HalfClosedDoubleRange.contains(position: Double): Boolean =
    lowerBound <= position && position < upperBound
