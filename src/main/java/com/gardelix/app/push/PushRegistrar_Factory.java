/*
 * Supplies PushRegistrar instances to Dagger. get() reads a Context, a GardelixApi and a
 * TokenStore from the three stored providers and passes them to newInstance(), which calls the
 * PushRegistrar constructor. create() only stores the providers, and nothing is resolved until
 * get() runs.
 */
package com.gardelix.app.push;

import android.content.Context;

import com.gardelix.app.data.api.GardelixApi;
import com.gardelix.app.data.auth.TokenStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PushRegistrar_Factory implements Factory<PushRegistrar> {
  private final Provider<Context> contextProvider;

  private final Provider<GardelixApi> apiProvider;

  private final Provider<TokenStore> tokensProvider;

  public PushRegistrar_Factory(Provider<Context> contextProvider, Provider<GardelixApi> apiProvider,
      Provider<TokenStore> tokensProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.tokensProvider = tokensProvider;
  }

  @Override
  public PushRegistrar get() {
    // The providers are read in the order context, api, tokens, matching the constructor's
    // parameters. This class caches nothing, so any reuse of the registrar comes from how the
    // providers are scoped.
    return newInstance(contextProvider.get(), apiProvider.get(), tokensProvider.get());
  }

  public static PushRegistrar_Factory create(Provider<Context> contextProvider,
      Provider<GardelixApi> apiProvider, Provider<TokenStore> tokensProvider) {
    return new PushRegistrar_Factory(contextProvider, apiProvider, tokensProvider);
  }

  public static PushRegistrar newInstance(Context context, GardelixApi api, TokenStore tokens) {
    return new PushRegistrar(context, api, tokens);
  }
}
