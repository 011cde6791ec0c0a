/*
 * A Gson deserializer that builds the shazam-songs map, which the response mapper looks result ids
 * up in.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.serialization

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.Artwork
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ShazamSongs
import com.sytavio.shazamkit.internal.extensions.getStringListMember
import com.sytavio.shazamkit.internal.extensions.getStringMember
import java.lang.reflect.Type

/**
 * Reads the shazam-songs map, {id: {"title", "artist", "artwork", "songs": [song ids]}}; title and
 * artist are required.
 */
internal class ShazamSongsTypeAdapter : JsonDeserializer<ShazamSongs> {
    /**
     * Artwork is deserialized through the context, so Gson's usual Artwork handling applies. A
     * missing "artwork" member passes null and yields a null artwork. A member that is not an
     * object makes asJsonObject throw IllegalStateException.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ShazamSongs =
        ShazamSongs(json.asJsonObject.entrySet().associate { (id, song) ->
            id to ShazamSongs.ShazamSong(
                title = song.getStringMember("title"),
                artist = song.getStringMember("artist"),
                artwork = context.deserialize(song.asJsonObject.get("artwork"), Artwork::class.java),
                songIds = song.getStringListMember("songs")
            )
        })
}
