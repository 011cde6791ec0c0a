package com.sytavio.shazamkit

/**
 * Why a generator or session could not be created.
 */
enum class InternalError {
    /**
     * The name becomes the ShazamKitException message, so renaming a constant changes that
     * message.
     */
    ERROR_LOADING_SHAZAM_CORE,
    OUT_OF_MEMORY
}
