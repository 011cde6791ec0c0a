/*
 * Catalog data is parsed into the contents, and the searcher is built only when a search or
 * prepareForRecognition first needs one. A search's result index is mapped back to that position's
 * media items. addFromCatalog and preparedSearcher take the same lock.
 */
package com.sytavio.shazamkit.internal.catalog.custom

import com.sytavio.shazamkit.CustomCatalog
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.custom.client.LocalRecognition
import com.sytavio.shazamkit.internal.catalog.custom.model.RawCustomCatalog
import com.sytavio.shazamkit.internal.catalog.custom.model.RawSignature
import com.sytavio.shazamkit.internal.catalog.custom.sigx.SigXSearcherWrapper
import java.io.InputStream
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * A custom catalog kept in memory and searched by itself. Catalog data is read on the IO
 * dispatcher; the searcher is built from every signature on the default one, and built again
 * after more data is added.
 */
internal class InMemoryCustomCatalog(
    private val minimumQuerySignatureDurationInMs: Long,
    private val maximumQuerySignatureDurationInMs: Long,
    private val inflateCustomCatalog: (InputStream) -> RawCustomCatalog,
    private val customCatalogContents: CustomCatalogContents,
    private val dispatcherIO: CoroutineDispatcher,
    private val dispatcherDefault: CoroutineDispatcher,
    private val createSearcher: (Array<RawSignature>) -> SigXSearcherWrapper
) : CustomCatalog, LocalSearcher {

    /**
     * Null before the first build and after each add. Volatile so that the unlocked read in
     * preparedSearcher sees a searcher stored by another thread.
     */
    @Volatile
    private var searcher: SigXSearcherWrapper? = null

    override fun getMinimumQuerySignatureDurationInMs(): Long = minimumQuerySignatureDurationInMs

    override fun getMaximumQuerySignatureDurationInMs(): Long = maximumQuerySignatureDurationInMs

    /**
     * Parsing runs outside the lock. A concurrent build then uses either the old contents, and
     * that searcher is closed and dropped here, or the new contents; it never uses half-populated
     * ones.
     */
    override suspend fun addFromCatalog(catalogData: InputStream) {
        val rawCustomCatalog = withContext(dispatcherIO) { inflateCustomCatalog(catalogData) }
        synchronized(this) {
            customCatalogContents.populate(rawCustomCatalog)
            searcher?.close()
            searcher = null
        }
    }

    override suspend fun prepareForRecognition() {
        preparedSearcher()
    }

    /**
     * A null result means no match. Otherwise result.index, a position in the array the searcher
     * was built from, selects the media items. Speed skew is never given for a local match.
     */
    override suspend fun search(signature: Signature): LocalRecognition {
        val result = preparedSearcher().search(RawSignature(signature.dataRepresentation))
            ?: return LocalRecognition.NoMatch
        return LocalRecognition.Match(
            mediaItems = customCatalogContents.getMediaItemForSignature(result.index),
            speedSkew = null,
            frequencySkew = result.frequencySkew,
            offsetInMs = result.offsetInMs
        )
    }

    /**
     * A ready searcher returns without switching dispatcher. Otherwise the check repeats under the
     * lock, so two callers racing here build just one searcher.
     */
    private suspend fun preparedSearcher(): SigXSearcherWrapper =
        searcher ?: withContext(dispatcherDefault) {
            synchronized(this@InMemoryCustomCatalog) {
                searcher ?: createSearcher(customCatalogContents.getSignatures()).also { searcher = it }
            }
        }
}
