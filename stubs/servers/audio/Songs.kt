// Stand-in for the station's music: a few short songs generated in code (no audio files), played
// by the audio stream stand-in and fingerprinted by the recognition server stand-in.
package servers.audio

import java.util.Random
import kotlin.math.PI
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin

/**
 * A generated song: [pcm] is mono little-endian 16-bit PCM at [Songs.SAMPLE_RATE].
 * [artworkUrlTemplate] is relative to the recognition server, with {w}, {h} and {f} tokens.
 */
class Song(val id: String, val title: String, val artist: String, val artworkUrlTemplate: String, val pcm: ByteArray)

object Songs {
    const val SAMPLE_RATE = 16_000
    private const val NOTE_MS = 250
    private const val SONG_SECONDS = 8

    /**
     * Each song is a melody of quarter-second notes drawn from its own ten semitones, over a soft
     * chord two octaves down that changes every two seconds.
     */
    val all: List<Song> = listOf(
        song("song-1", "Morning Over Chorsu", "Generated Trio", lowestNote = 60, seed = 1),
        song("song-2", "River Road", "Sine Quartet", lowestNote = 70, seed = 2),
        song("song-3", "Night Bazaar", "Square One", lowestNote = 80, seed = 3)
    )

    private fun song(id: String, title: String, artist: String, lowestNote: Int, seed: Long): Song {
        val random = Random(seed)
        val noteSamples = SAMPLE_RATE * NOTE_MS / 1000
        val notes = IntArray(SONG_SECONDS * 1000 / NOTE_MS)
        for (n in notes.indices) {
            do notes[n] = lowestNote + random.nextInt(10) while (n > 0 && notes[n] == notes[n - 1])
        }
        val pcm = ByteArray(notes.size * noteSamples * 2)
        for (n in notes.indices) {
            val chordRoot = lowestNote - 24 + listOf(0, 5, 7, 0)[n / 8 % 4]
            for (i in 0 until noteSamples) {
                val t = (n * noteSamples + i).toDouble() / SAMPLE_RATE
                val envelope = min(1.0, min(i, noteSamples - i) / (0.005 * SAMPLE_RATE))
                val chord = listOf(0, 4, 7).sumOf { 0.08 * sin(2 * PI * hz(chordRoot + it) * t) }
                val value = 0.5 * envelope * sin(2 * PI * hz(notes[n]) * i / SAMPLE_RATE) + chord
                val sample = (value * Short.MAX_VALUE).toInt()
                val at = 2 * (n * noteSamples + i)
                pcm[at] = sample.toByte()
                pcm[at + 1] = (sample shr 8).toByte()
            }
        }
        return Song(id, title, artist, "artwork/$id/{w}x{h}.{f}", pcm)
    }

    private fun hz(midiNote: Int): Double = 440.0 * 2.0.pow((midiNote - 69) / 12.0)
}
