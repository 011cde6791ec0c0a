package com.brabetro.dono25.shazam

import android.content.Context

object StreamRecognizerProvider {

	/**
	 * Build a ShazamKitStreamRecognizer with a developer token obtained
	 * from ShazamTokenRepository.
	 */
	suspend fun create(context: Context, streamUrl: String): StreamRecognizer {
		val ctx = context.applicationContext
		val devToken = ShazamTokenRepository.getDeveloperToken()
		return ShazamKitStreamRecognizer(ctx, streamUrl, devToken)
	}

	fun clearCachedToken() {
		ShazamTokenRepository.clearCachedToken()
	}

}
