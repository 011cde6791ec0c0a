/*
 * A Gson deserializer that builds the songs map. The response mapper looks catalog songs up in it
 * by id.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.serialization

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResourcesSongs
import com.sytavio.shazamkit.internal.extensions.getStringListMember
import java.lang.reflect.Type

/**
 * Reads the songs map, {id: {"url", "music-videos": [music video ids]}}.
 */
internal class ResourceSongsTypeAdapter : JsonDeserializer<ResourcesSongs> {
    /**
     * A song without "url" gets a null url. associate builds a LinkedHashMap, so the entries keep
     * their JSON order.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ResourcesSongs =
        ResourcesSongs(json.asJsonObject.entrySet().associate { (id, song) ->
            id to ResourcesSongs.Song(
                url = song.asJsonObject.get("url")?.asString,
                musicVideoIds = song.getStringListMember("music-videos")
            )
        })
}
