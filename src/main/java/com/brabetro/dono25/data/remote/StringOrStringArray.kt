package com.brabetro.dono25.data.remote

import com.squareup.moshi.JsonQualifier

// Handles fields that may be either a single string or an array of strings
@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class StringOrStringArray
