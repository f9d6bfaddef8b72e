/*
 * Takes a GardelixApi from the stored provider and places it in the api field of a PlaybackService
 * that already exists.
 */
package com.gardelix.app.player;

import com.gardelix.app.data.api.GardelixApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlaybackService_MembersInjector implements MembersInjector<PlaybackService> {
  private final Provider<GardelixApi> apiProvider;

  public PlaybackService_MembersInjector(Provider<GardelixApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<PlaybackService> create(Provider<GardelixApi> apiProvider) {
    return new PlaybackService_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(PlaybackService instance) {
    // Each injectMembers call asks the provider again, so injecting twice may replace api with a
    // different instance.
    injectApi(instance, apiProvider.get());
  }

  public static void injectApi(PlaybackService instance, GardelixApi api) {
    instance.api = api;
  }
}
