package com.sytavio.shazamkit.internal.catalog

/**
 * Gives the id a query and its retries share.
 */
internal interface TagIdGenerator {
    /**
     * Called once per query; retries of that query reuse the returned id.
     */
    fun generate(): TagId
}
