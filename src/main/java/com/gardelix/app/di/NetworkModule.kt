/*
 * Provides the networking graph for the singleton component: one OkHttp client carrying
 * AuthInterceptor, a lenient Json, and a Retrofit-built GardelixApi that uses both. baseUrl is
 * also read directly outside the graph, by openSocket.
 */
package com.gardelix.app.di

import com.gardelix.app.BuildConfig
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.auth.AuthInterceptor
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {
    /**
     * The API root. The system property gardelix.api.url, when set, wins over the build's URL; it
     * is read each time, so it must be set before the graph builds Retrofit.
     */
    val baseUrl: String
        get() = System.getProperty("gardelix.api.url") ?: BuildConfig.API_BASE_URL

    /** One client for the API, the sockets and the offline downloads, all with the bearer token. */
    @Provides
    @Singleton
    fun okHttp(auth: AuthInterceptor): OkHttpClient =
        OkHttpClient.Builder().addInterceptor(auth).build()

    /** Fields the app does not know are skipped, so a newer server does not break decoding. */
    @Provides
    @Singleton
    fun json(): Json = Json { ignoreUnknownKeys = true }

    /**
     * Retrofit rejects a base URL with a path that lacks a trailing slash. The value is read once
     * here for the singleton, so a later change of the property reaches only code that reads
     * baseUrl itself.
     */
    @Provides
    @Singleton
    fun api(client: OkHttpClient, json: Json): GardelixApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(GardelixApi::class.java)
}
