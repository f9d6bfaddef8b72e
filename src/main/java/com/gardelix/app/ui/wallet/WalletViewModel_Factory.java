/*
 * Creates WalletViewModel objects for Dagger from two stored providers, one for the API client and
 * one for the auth repository. Each get() asks both for a value and passes them to the view model
 * constructor.
 */
package com.gardelix.app.ui.wallet;

import com.gardelix.app.data.api.GardelixApi;
import com.gardelix.app.data.auth.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WalletViewModel_Factory implements Factory<WalletViewModel> {
  private final Provider<GardelixApi> apiProvider;

  private final Provider<AuthRepository> authProvider;

  public WalletViewModel_Factory(Provider<GardelixApi> apiProvider,
      Provider<AuthRepository> authProvider) {
    this.apiProvider = apiProvider;
    this.authProvider = authProvider;
  }

  @Override
  public WalletViewModel get() {
    // Resolving on every call leaves any reuse of instances up to each provider's own scope.
    return newInstance(apiProvider.get(), authProvider.get());
  }

  public static WalletViewModel_Factory create(Provider<GardelixApi> apiProvider,
      Provider<AuthRepository> authProvider) {
    return new WalletViewModel_Factory(apiProvider, authProvider);
  }

  public static WalletViewModel newInstance(GardelixApi api, AuthRepository auth) {
    return new WalletViewModel(api, auth);
  }
}
