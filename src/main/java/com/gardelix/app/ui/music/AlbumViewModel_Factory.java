/*
 * Builds AlbumViewModel instances from a single API provider. get() reads the provider on every
 * call and passes the value to newInstance, which calls the constructor.
 */
package com.gardelix.app.ui.music;

import com.gardelix.app.data.api.GardelixApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AlbumViewModel_Factory implements Factory<AlbumViewModel> {
  private final Provider<GardelixApi> apiProvider;

  public AlbumViewModel_Factory(Provider<GardelixApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public AlbumViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static AlbumViewModel_Factory create(Provider<GardelixApi> apiProvider) {
    return new AlbumViewModel_Factory(apiProvider);
  }

  public static AlbumViewModel newInstance(GardelixApi api) {
    return new AlbumViewModel(api);
  }
}
