/*
 * Assembles a HomeViewModel for Dagger from three dependencies, the api client, the auth
 * repository and the offline store, each held behind its own provider. get resolves all three in
 * that order on every call and forwards them to newInstance, which invokes the constructor.
 */
package com.gardelix.app.ui.home;

import com.gardelix.app.data.api.GardelixApi;
import com.gardelix.app.data.auth.AuthRepository;
import com.gardelix.app.data.offline.OfflineStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<GardelixApi> apiProvider;

  private final Provider<AuthRepository> authProvider;

  private final Provider<OfflineStore> offlineProvider;

  public HomeViewModel_Factory(Provider<GardelixApi> apiProvider,
      Provider<AuthRepository> authProvider, Provider<OfflineStore> offlineProvider) {
    this.apiProvider = apiProvider;
    this.authProvider = authProvider;
    this.offlineProvider = offlineProvider;
  }

  @Override
  public HomeViewModel get() {
    // No instance is kept, so each call can produce a separate view model with freshly resolved
    // dependencies.
    return newInstance(apiProvider.get(), authProvider.get(), offlineProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<GardelixApi> apiProvider,
      Provider<AuthRepository> authProvider, Provider<OfflineStore> offlineProvider) {
    return new HomeViewModel_Factory(apiProvider,authProvider,offlineProvider);
  }

  public static HomeViewModel newInstance(GardelixApi api, AuthRepository auth,
      OfflineStore offline) {
    // Argument order must match the HomeViewModel constructor: api, auth, then offline.
    return new HomeViewModel(api,auth,offline);
  }
}
