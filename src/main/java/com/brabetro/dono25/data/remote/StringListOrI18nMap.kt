/*
 * Qualifier that routes List<String> fields to StringListOrI18nMapAdapter's reading and writing.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonQualifier

@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class StringListOrI18nMap
