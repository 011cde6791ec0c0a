/*
 * Supplies the array copy used in streaming ingestion. It is always the single
 * SystemBasedArrayCopyUtil object.
 */
package com.sytavio.shazamkit.internal.injector.session.streaming.ingestion

import com.sytavio.shazamkit.internal.session.streaming.ingestion.ArrayCopyUtil
import com.sytavio.shazamkit.internal.session.streaming.ingestion.SystemBasedArrayCopyUtil

internal object ArrayCopyUtilInjector {
    fun arrayCopyUtil(): ArrayCopyUtil = SystemBasedArrayCopyUtil
}
