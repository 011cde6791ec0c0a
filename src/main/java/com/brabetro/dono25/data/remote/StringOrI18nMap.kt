package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonQualifier

// Handles fields that may be either a string or an i18n map
@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class StringOrI18nMap
