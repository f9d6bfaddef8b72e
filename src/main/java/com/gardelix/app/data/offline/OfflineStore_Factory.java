/*
 * Builds OfflineStore objects for Dagger from six dependencies: an Android Context, a GardelixApi,
 * an AuthRepository, a SettingsStore, an OkHttpClient and a kotlinx Json instance. The constructor
 * only stores the providers, so nothing is resolved until get() runs. get() then resolves all six
 * in the order they are declared and hands them to newInstance, which calls the OfflineStore
 * constructor by position.
 */
package com.gardelix.app.data.offline;

import android.content.Context;

import com.gardelix.app.data.api.GardelixApi;
import com.gardelix.app.data.auth.AuthRepository;
import com.gardelix.app.data.auth.SettingsStore;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

public final class OfflineStore_Factory implements Factory<OfflineStore> {
  private final Provider<Context> contextProvider;

  private final Provider<GardelixApi> apiProvider;

  private final Provider<AuthRepository> authProvider;

  private final Provider<SettingsStore> settingsProvider;

  private final Provider<OkHttpClient> httpProvider;

  private final Provider<Json> jsonProvider;

  /**
   * The providers are kept unresolved, so building this factory does not create any of the six
   * dependencies.
   */
  public OfflineStore_Factory(Provider<Context> contextProvider, Provider<GardelixApi> apiProvider,
      Provider<AuthRepository> authProvider, Provider<SettingsStore> settingsProvider,
      Provider<OkHttpClient> httpProvider, Provider<Json> jsonProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.authProvider = authProvider;
    this.settingsProvider = settingsProvider;
    this.httpProvider = httpProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public OfflineStore get() {
    // All six providers are asked again on every call, and each call returns a new OfflineStore.
    // No instance is kept here.
    return newInstance(contextProvider.get(), apiProvider.get(), authProvider.get(), settingsProvider.get(), httpProvider.get(), jsonProvider.get());
  }

  public static OfflineStore_Factory create(Provider<Context> contextProvider,
      Provider<GardelixApi> apiProvider, Provider<AuthRepository> authProvider,
      Provider<SettingsStore> settingsProvider, Provider<OkHttpClient> httpProvider,
      Provider<Json> jsonProvider) {
    return new OfflineStore_Factory(contextProvider, apiProvider, authProvider, settingsProvider, httpProvider, jsonProvider);
  }

  public static OfflineStore newInstance(Context context, GardelixApi api, AuthRepository auth,
      SettingsStore settings, OkHttpClient http, Json json) {
    return new OfflineStore(context, api, auth, settings, http, json);
  }
}
