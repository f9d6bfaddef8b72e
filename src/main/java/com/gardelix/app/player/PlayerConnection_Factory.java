/*
 * Builds PlayerConnection objects for Dagger from an Android Context and an OfflineStore. get()
 * resolves both stored providers and passes them to newInstance, which calls the PlayerConnection
 * constructor. newInstance can also be called directly.
 */
package com.gardelix.app.player;

import android.content.Context;

import com.gardelix.app.data.offline.OfflineStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlayerConnection_Factory implements Factory<PlayerConnection> {
  private final Provider<Context> contextProvider;

  private final Provider<OfflineStore> offlineProvider;

  public PlayerConnection_Factory(Provider<Context> contextProvider,
      Provider<OfflineStore> offlineProvider) {
    this.contextProvider = contextProvider;
    this.offlineProvider = offlineProvider;
  }

  @Override
  public PlayerConnection get() {
    // Each call creates a new PlayerConnection, and this factory caches nothing.
    return newInstance(contextProvider.get(), offlineProvider.get());
  }

  public static PlayerConnection_Factory create(Provider<Context> contextProvider,
      Provider<OfflineStore> offlineProvider) {
    return new PlayerConnection_Factory(contextProvider, offlineProvider);
  }

  public static PlayerConnection newInstance(Context context, OfflineStore offline) {
    return new PlayerConnection(context, offline);
  }
}
