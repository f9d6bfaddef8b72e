/*
 * Builds Realtime objects for Dagger from an OkHttpClient, an AuthRepository and a ChatNotifier.
 * The constructor only stores the three providers and asks them for nothing. Each get() call then
 * reads the providers and passes their results, in that order, to newInstance, which calls the
 * Realtime constructor.
 */
package com.gardelix.app.data;

import com.gardelix.app.data.auth.AuthRepository;
import com.gardelix.app.push.ChatNotifier;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class Realtime_Factory implements Factory<Realtime> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<AuthRepository> authProvider;

  private final Provider<ChatNotifier> notifierProvider;

  public Realtime_Factory(Provider<OkHttpClient> clientProvider,
      Provider<AuthRepository> authProvider, Provider<ChatNotifier> notifierProvider) {
    this.clientProvider = clientProvider;
    this.authProvider = authProvider;
    this.notifierProvider = notifierProvider;
  }

  @Override
  public Realtime get() {
    // Each call creates a new Realtime. Whether its three dependencies are shared depends on the
    // providers passed in.
    return newInstance(clientProvider.get(), authProvider.get(), notifierProvider.get());
  }

  public static Realtime_Factory create(Provider<OkHttpClient> clientProvider,
      Provider<AuthRepository> authProvider, Provider<ChatNotifier> notifierProvider) {
    return new Realtime_Factory(clientProvider, authProvider, notifierProvider);
  }

  public static Realtime newInstance(OkHttpClient client, AuthRepository auth,
      ChatNotifier notifier) {
    return new Realtime(client, auth, notifier);
  }
}
