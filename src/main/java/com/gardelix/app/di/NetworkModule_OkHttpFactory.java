/*
 * Supplies Dagger with the OkHttpClient built by NetworkModule.okHttp, using an AuthInterceptor
 * taken from the stored provider on each get() call.
 */
package com.gardelix.app.di;

import com.gardelix.app.data.auth.AuthInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_OkHttpFactory implements Factory<OkHttpClient> {
  private final Provider<AuthInterceptor> authProvider;

  public NetworkModule_OkHttpFactory(Provider<AuthInterceptor> authProvider) {
    this.authProvider = authProvider;
  }

  @Override
  public OkHttpClient get() {
    return okHttp(authProvider.get());
  }

  public static NetworkModule_OkHttpFactory create(Provider<AuthInterceptor> authProvider) {
    return new NetworkModule_OkHttpFactory(authProvider);
  }

  public static OkHttpClient okHttp(AuthInterceptor auth) {
    // If NetworkModule.okHttp returns null, this line throws an exception instead of handing the
    // null to callers.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.okHttp(auth));
  }
}
