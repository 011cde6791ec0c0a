/*
 * Contract for matching one signature and reporting the outcome as a MatchResult.
 */
package com.sytavio.shazamkit.internal.session.fixed

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.Signature

internal interface SessionMatcher {

    suspend fun matchSignature(signature: Signature): MatchResult
}
