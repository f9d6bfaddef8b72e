/*
 * Builds PlaylistViewModel instances from one API provider. create() wraps the provider in a
 * factory, and every get() reads the provider and calls the constructor through newInstance.
 */
package com.gardelix.app.ui.music;

import com.gardelix.app.data.api.GardelixApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlaylistViewModel_Factory implements Factory<PlaylistViewModel> {
  private final Provider<GardelixApi> apiProvider;

  public PlaylistViewModel_Factory(Provider<GardelixApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public PlaylistViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static PlaylistViewModel_Factory create(Provider<GardelixApi> apiProvider) {
    return new PlaylistViewModel_Factory(apiProvider);
  }

  public static PlaylistViewModel newInstance(GardelixApi api) {
    return new PlaylistViewModel(api);
  }
}
