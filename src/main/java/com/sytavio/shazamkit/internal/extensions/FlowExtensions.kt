/*
 * Merges two flows of the same type by collecting both at once, so items from either are emitted
 * as they arrive.
 */
package com.sytavio.shazamkit.internal.extensions

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flattenMerge
import kotlinx.coroutines.flow.flowOf

@OptIn(ExperimentalCoroutinesApi::class, FlowPreview::class)
internal fun <T> Flow<T>.flattenMergeWith(other: Flow<T>): Flow<T> =
    flowOf(this, other).flattenMerge(concurrency = 2)
