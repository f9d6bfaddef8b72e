/*
 * Builds TrackActions objects for Dagger from a GardelixApi, a PlayerConnection and an
 * OfflineStore. create() wraps the three providers. get() resolves them in api, player, offline
 * order and hands the values to newInstance. newInstance is the one place that calls the
 * TrackActions constructor, and it can also be called directly with ready-made arguments.
 */
package com.gardelix.app.data;

import com.gardelix.app.data.api.GardelixApi;
import com.gardelix.app.data.offline.OfflineStore;
import com.gardelix.app.player.PlayerConnection;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TrackActions_Factory implements Factory<TrackActions> {
  private final Provider<GardelixApi> apiProvider;

  private final Provider<PlayerConnection> playerProvider;

  private final Provider<OfflineStore> offlineProvider;

  public TrackActions_Factory(Provider<GardelixApi> apiProvider,
      Provider<PlayerConnection> playerProvider, Provider<OfflineStore> offlineProvider) {
    this.apiProvider = apiProvider;
    this.playerProvider = playerProvider;
    this.offlineProvider = offlineProvider;
  }

  @Override
  public TrackActions get() {
    // Nothing is cached, so every get() call asks all three providers again and returns a separate
    // TrackActions.
    return newInstance(apiProvider.get(), playerProvider.get(), offlineProvider.get());
  }

  public static TrackActions_Factory create(Provider<GardelixApi> apiProvider,
      Provider<PlayerConnection> playerProvider, Provider<OfflineStore> offlineProvider) {
    return new TrackActions_Factory(apiProvider, playerProvider, offlineProvider);
  }

  public static TrackActions newInstance(GardelixApi api, PlayerConnection player,
      OfflineStore offline) {
    return new TrackActions(api, player, offline);
  }
}
