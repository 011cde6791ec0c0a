/*
 * Declares a suspending search that turns a Signature into a LocalRecognition, plus a separate
 * preparation step.
 */
package com.sytavio.shazamkit.internal.catalog.custom

import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.custom.client.LocalRecognition

internal interface LocalSearcher {
    suspend fun prepareForRecognition()
    suspend fun search(signature: Signature): LocalRecognition
}
