package com.sytavio.shazamkit

/**
 * Hands the catalog a developer token; it is asked again for every remote match.
 */
fun interface DeveloperTokenProvider {
    /**
     * Called for every remote match, so a token handed out later is picked up.
     */
    fun provideDeveloperToken(): DeveloperToken
}
