package com.sytavio.shazamkit.internal.extensions

import com.google.gson.JsonElement

/**
 * Throws if the element is not an object or the member is absent or not a primitive.
 */
internal fun JsonElement.getStringMember(memberName: String): String =
    asJsonObject.get(memberName).asString

/**
 * An absent member gives an empty list; elements that are not primitives throw.
 */
internal fun JsonElement.getStringListMember(memberName: String): List<String> =
    asJsonObject.getAsJsonArray(memberName)?.map { it.asString }.orEmpty()
