/*
 * Supplies the factory that wraps an array of raw signatures in a SigXSearcherWrapper; each call
 * creates a new provider.
 */
package com.sytavio.shazamkit.internal.injector.catalog.custom.sigx

import com.sytavio.shazamkit.internal.catalog.custom.model.RawSignature
import com.sytavio.shazamkit.internal.catalog.custom.sigx.SigXSearcherWrapper
import com.sytavio.shazamkit.internal.catalog.custom.sigx.SigXSearcherWrapperProvider

internal object SigXSearcherWrapperProviderInjector {

    fun sigXSearcherWrapperProvider(): (Array<RawSignature>) -> SigXSearcherWrapper =
        SigXSearcherWrapperProvider()
}
