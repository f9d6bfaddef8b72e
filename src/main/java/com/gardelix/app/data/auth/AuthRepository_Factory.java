/*
 * Builds AuthRepository objects for Dagger from a GardelixApi, a TokenStore and a PushRegistrar.
 * The providers stay unresolved until get(), which resolves them and passes the results to
 * newInstance in constructor order. Callers that already hold the three objects can call
 * newInstance directly and skip the providers.
 */
package com.gardelix.app.data.auth;

import com.gardelix.app.data.api.GardelixApi;
import com.gardelix.app.push.PushRegistrar;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthRepository_Factory implements Factory<AuthRepository> {
  private final Provider<GardelixApi> apiProvider;

  private final Provider<TokenStore> tokensProvider;

  private final Provider<PushRegistrar> pushProvider;

  public AuthRepository_Factory(Provider<GardelixApi> apiProvider,
      Provider<TokenStore> tokensProvider, Provider<PushRegistrar> pushProvider) {
    this.apiProvider = apiProvider;
    this.tokensProvider = tokensProvider;
    this.pushProvider = pushProvider;
  }

  @Override
  public AuthRepository get() {
    // This factory keeps no instance of its own, so each call builds a new AuthRepository.
    return newInstance(apiProvider.get(), tokensProvider.get(), pushProvider.get());
  }

  public static AuthRepository_Factory create(Provider<GardelixApi> apiProvider,
      Provider<TokenStore> tokensProvider, Provider<PushRegistrar> pushProvider) {
    return new AuthRepository_Factory(apiProvider, tokensProvider, pushProvider);
  }

  public static AuthRepository newInstance(GardelixApi api, TokenStore tokens, PushRegistrar push) {
    return new AuthRepository(api, tokens, push);
  }
}
