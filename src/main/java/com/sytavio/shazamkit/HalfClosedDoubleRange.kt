/*
 * Pairs two Double bounds; MediaItem builds these from two-element number lists.
 */
package com.sytavio.shazamkit

data class HalfClosedDoubleRange (val lowerBound: Double, val upperBound: Double)
