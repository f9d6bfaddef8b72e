/*
 * Supplies Dagger with the GardelixApi made by NetworkModule.api, passing it an OkHttpClient and a
 * Json instance taken from the stored providers. get() delegates to the static api method, which
 * can also be called directly with ready-made arguments.
 */
package com.gardelix.app.di;

import com.gardelix.app.data.api.GardelixApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

/**
 * GardelixApi is built over whatever client and Json the providers return at the time get() runs.
 */
public final class NetworkModule_ApiFactory implements Factory<GardelixApi> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Json> jsonProvider;

  public NetworkModule_ApiFactory(Provider<OkHttpClient> clientProvider,
      Provider<Json> jsonProvider) {
    this.clientProvider = clientProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public GardelixApi get() {
    return api(clientProvider.get(), jsonProvider.get());
  }

  public static NetworkModule_ApiFactory create(Provider<OkHttpClient> clientProvider,
      Provider<Json> jsonProvider) {
    return new NetworkModule_ApiFactory(clientProvider, jsonProvider);
  }

  public static GardelixApi api(OkHttpClient client, Json json) {
    // checkNotNullFromProvides throws an exception if NetworkModule.api returns null, so a null
    // result never reaches the classes that depend on it.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.api(client, json));
  }
}
