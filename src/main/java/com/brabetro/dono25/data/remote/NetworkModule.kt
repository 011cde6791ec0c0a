/*
 * Builds the single HTTP stack behind the repositories' API: an OkHttp client with logging and
 * 15-second timeouts feeds Retrofit, whose Moshi converter decodes replies through the project's
 * custom adapters. Object properties initialise top to bottom on first access, so api is created
 * only after client, moshi and retrofit exist.
 */
package com.brabetro.dono25.data.remote

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

import timber.log.Timber

object NetworkModule {

    // BASE URL (без /api/...), только домен
    // Setting radioapps.baseUrl points the app at another backend (runs and tests: the stand-in).
    private val BASE_URL = System.getProperty("radioapps.baseUrl", "https://backend.example")

    private val loggingInterceptor: HttpLoggingInterceptor =
        HttpLoggingInterceptor { message -> Timber.tag("Retrofit").d(message) }
            .apply {
                // Level NONE logs nothing, so the header redaction below only takes effect if the
                // level is raised.
                level = HttpLoggingInterceptor.Level.NONE
                redactHeader("x-radioapps-key") // чтобы ключ не попадал в логи
            }

    private val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * The custom adapters are added before KotlinJsonAdapterFactory, so Moshi consults them first
     * for the socials and flexible string or list shapes.
     */
    private val moshi: Moshi = Moshi.Builder()
        .add(SocialsJsonAdapterFactory)
        .add(StringOrStringArrayAdapter())
        .add(StringOrI18nMapAdapter())
        .add(StringListOrI18nMapAdapter())
        .add(KotlinJsonAdapterFactory())
        .build()

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(client)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()

    private val service: RadioAppsRetrofitService =
        retrofit.create(RadioAppsRetrofitService::class.java)

    /**
     * Единая точка входа для репозиториев.
     */
    val api: RadioAppsApiV2 = RetrofitRadioAppsApi(service)
}
