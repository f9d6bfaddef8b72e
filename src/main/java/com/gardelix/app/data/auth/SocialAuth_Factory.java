/*
 * Builds SocialAuth objects for Dagger from an Android Context, a GardelixApi, a TokenStore and an
 * AuthRepository. The constructor stores the four providers. get() resolves each one in that order
 * and passes the values to newInstance, which calls the SocialAuth constructor. The TokenStore and
 * the AuthRepository come through separate providers, so SocialAuth receives both.
 */
package com.gardelix.app.data.auth;

import android.content.Context;

import com.gardelix.app.data.api.GardelixApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SocialAuth_Factory implements Factory<SocialAuth> {
  private final Provider<Context> contextProvider;

  private final Provider<GardelixApi> apiProvider;

  private final Provider<TokenStore> tokensProvider;

  private final Provider<AuthRepository> authProvider;

  public SocialAuth_Factory(Provider<Context> contextProvider, Provider<GardelixApi> apiProvider,
      Provider<TokenStore> tokensProvider, Provider<AuthRepository> authProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.tokensProvider = tokensProvider;
    this.authProvider = authProvider;
  }

  @Override
  public SocialAuth get() {
    // The order of the providers must match the order of the newInstance parameters, because the
    // values are passed by position.
    return newInstance(contextProvider.get(), apiProvider.get(), tokensProvider.get(), authProvider.get());
  }

  public static SocialAuth_Factory create(Provider<Context> contextProvider,
      Provider<GardelixApi> apiProvider, Provider<TokenStore> tokensProvider,
      Provider<AuthRepository> authProvider) {
    return new SocialAuth_Factory(contextProvider, apiProvider, tokensProvider, authProvider);
  }

  public static SocialAuth newInstance(Context context, GardelixApi api, TokenStore tokens,
      AuthRepository auth) {
    return new SocialAuth(context, api, tokens, auth);
  }
}
