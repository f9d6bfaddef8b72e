/*
 * Builds FullPlayerViewModel objects on request. The get() method asks both providers for a
 * GardelixApi and an AuthRepository, then passes them to the static newInstance, which calls the
 * constructor directly; create() only wraps the two providers in a new factory.
 */
package com.gardelix.app.ui.player;

import com.gardelix.app.data.api.GardelixApi;
import com.gardelix.app.data.auth.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FullPlayerViewModel_Factory implements Factory<FullPlayerViewModel> {
  private final Provider<GardelixApi> apiProvider;

  private final Provider<AuthRepository> authProvider;

  public FullPlayerViewModel_Factory(Provider<GardelixApi> apiProvider,
      Provider<AuthRepository> authProvider) {
    this.apiProvider = apiProvider;
    this.authProvider = authProvider;
  }

  @Override
  public FullPlayerViewModel get() {
    // Nothing is cached here, so each call makes a new view model, and whether the api and auth
    // objects are shared depends on the providers.
    return newInstance(apiProvider.get(), authProvider.get());
  }

  public static FullPlayerViewModel_Factory create(Provider<GardelixApi> apiProvider,
      Provider<AuthRepository> authProvider) {
    return new FullPlayerViewModel_Factory(apiProvider, authProvider);
  }

  public static FullPlayerViewModel newInstance(GardelixApi api, AuthRepository auth) {
    return new FullPlayerViewModel(api, auth);
  }
}
