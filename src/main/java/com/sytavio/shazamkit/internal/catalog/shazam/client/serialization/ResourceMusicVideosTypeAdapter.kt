/*
 * A Gson deserializer that keys each music video by its member name in the JSON object.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.serialization

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResourcesMusicVideos
import java.lang.reflect.Type

/**
 * Reads the music-videos map, {id: {"url"}}.
 */
internal class ResourceMusicVideosTypeAdapter : JsonDeserializer<ResourcesMusicVideos> {
    /**
     * A video without "url" gets a null url. A member that is not an object makes asJsonObject
     * throw IllegalStateException.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ResourcesMusicVideos =
        ResourcesMusicVideos(json.asJsonObject.entrySet().associate { (id, video) ->
            id to ResourcesMusicVideos.MusicVideo(url = video.asJsonObject.get("url")?.asString)
        })
}
