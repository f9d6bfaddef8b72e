/*
 * Builds GameViewModel instances for Dagger. The factory keeps one provider per constructor
 * dependency, and on each get call it pulls a value from each provider and passes both to the
 * constructor through newInstance.
 */
package com.gardelix.app.ui.game;

import com.gardelix.app.data.api.GardelixApi;
import com.gardelix.app.data.auth.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GameViewModel_Factory implements Factory<GameViewModel> {
  private final Provider<GardelixApi> apiProvider;

  private final Provider<AuthRepository> authProvider;

  public GameViewModel_Factory(Provider<GardelixApi> apiProvider,
      Provider<AuthRepository> authProvider) {
    this.apiProvider = apiProvider;
    this.authProvider = authProvider;
  }

  @Override
  public GameViewModel get() {
    // Providers are read on every call and nothing is cached here, so any reuse of api or auth
    // depends on how those providers are scoped.
    return newInstance(apiProvider.get(), authProvider.get());
  }

  public static GameViewModel_Factory create(Provider<GardelixApi> apiProvider,
      Provider<AuthRepository> authProvider) {
    return new GameViewModel_Factory(apiProvider,authProvider);
  }

  public static GameViewModel newInstance(GardelixApi api, AuthRepository auth) {
    return new GameViewModel(api,auth);
  }
}
