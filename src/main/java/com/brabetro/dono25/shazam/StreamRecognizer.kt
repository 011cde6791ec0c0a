package com.brabetro.dono25.shazam

import kotlinx.coroutines.flow.Flow

/**
 * Callers are expected to collect events and pair each start with a stop.
 */
interface StreamRecognizer {

	/** Stream of recognition events. */
	val events: Flow<RecognitionEvent>

	/** Start listening to the stream and emitting recognition events. */
	suspend fun start()

	/** Stop listening and release resources. */
	suspend fun stop()

}
