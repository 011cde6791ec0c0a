// Stand-in for the native signature and search libraries' fingerprint: the format SigX writes and
// Searcher and the recognition server stand-in read. Own code; nothing native is loaded.
package com.sytavio.sigx

import java.io.ByteArrayOutputStream
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.pow

/**
 * A fingerprint is MAGIC followed by one byte a 64 ms frame of audio: 0 for a silent frame, else 1
 * plus the quarter-tone step (from MIDI note 40 up to 96) that sounds strongest in it. Frames are
 * timed in milliseconds, so fingerprints of any sample rate compare.
 */
internal object Fingerprint {
    const val FRAME_MS = 64
    private val MAGIC = "SXF1".toByteArray()
    private const val LOWEST_NOTE = 40
    private const val STEPS_PER_NOTE = 4
    private const val STEP_COUNT = 56 * STEPS_PER_NOTE
    private const val SILENT_MEAN_SQUARE = 1e-6
    private const val CENTS_PER_STEP = 100f / STEPS_PER_NOTE
    private const val MIN_VOTES = 8

    /**
     * Turns 16-bit samples into frame bytes as they come; a partial frame waits for more.
     */
    class Extractor(sampleRate: Int) {
        private val frame = DoubleArray(sampleRate * FRAME_MS / 1000)
        private val window = DoubleArray(frame.size) { 0.5 - 0.5 * cos(2 * PI * it / (frame.size - 1)) }
        private val goertzelCoefficients = DoubleArray(STEP_COUNT) { step ->
            val hz = 440.0 * 2.0.pow((LOWEST_NOTE + step.toDouble() / STEPS_PER_NOTE - 69) / 12)
            2 * cos(2 * PI * hz / sampleRate)
        }
        private var filled = 0
        val frames = ByteArrayOutputStream()

        fun add(sample: Short) {
            frame[filled++] = sample / 32768.0
            if (filled == frame.size) {
                frames.write(strongestStep())
                filled = 0
            }
        }

        private fun strongestStep(): Int {
            if (frame.sumOf { it * it } / frame.size < SILENT_MEAN_SQUARE) return 0
            for (i in frame.indices) frame[i] *= window[i]
            var strongest = 0
            var strongestPower = -1.0
            for (step in 0 until STEP_COUNT) {
                val coefficient = goertzelCoefficients[step]
                var s1 = 0.0
                var s2 = 0.0
                for (x in frame) {
                    val s = x + coefficient * s1 - s2
                    s2 = s1
                    s1 = s
                }
                val power = s1 * s1 + s2 * s2 - coefficient * s1 * s2
                if (power > strongestPower) {
                    strongestPower = power
                    strongest = step
                }
            }
            return strongest + 1
        }
    }

    fun encode(frames: ByteArray): ByteArray = MAGIC + frames

    /**
     * The frame bytes, or null when [signature] is no fingerprint.
     */
    fun decode(signature: ByteArray): ByteArray? =
        if (signature.size >= MAGIC.size && signature.copyOf(MAGIC.size).contentEquals(MAGIC)) {
            signature.copyOfRange(MAGIC.size, signature.size)
        } else {
            null
        }

    class Hit(val offsetMs: Int, val frequencySkewCents: Float, val votes: Int)

    /**
     * Where [query] starts inside [reference]: every sounding query frame votes for the offsets at
     * which the reference sounds the same step, for pitch shifts of up to half a semitone either
     * way. The offset and shift with most votes win, when they reach [MIN_VOTES] and [minShare] of
     * the sounding query frames.
     */
    fun locate(query: ByteArray, reference: ByteArray, minShare: Double): Hit? {
        val framesByStep = reference.indices.filter { reference[it].toInt() != 0 }.groupBy { reference[it].toInt() and 0xFF }
        val soundingFrames = query.count { it.toInt() != 0 }
        var best: Hit? = null
        for (shift in listOf(0, -1, 1, -2, 2)) {
            val votes = IntArray(reference.size)
            query.forEachIndexed { i, frameByte ->
                val step = frameByte.toInt() and 0xFF
                if (step != 0) framesByStep[step - shift]?.forEach { j -> if (j >= i) votes[j - i]++ }
            }
            val offset = votes.indices.maxByOrNull { votes[it] } ?: continue
            if (votes[offset] > (best?.votes ?: 0)) best = Hit(offset * FRAME_MS, shift * CENTS_PER_STEP, votes[offset])
        }
        return best?.takeIf { it.votes >= MIN_VOTES && it.votes >= minShare * soundingFrames }
    }
}
