/*
 * Produces TrackListViewModel instances for Dagger from one GardelixApi provider. Each get call
 * resolves the api from the provider and passes it to newInstance, which runs the constructor.
 */
package com.gardelix.app.ui.home;

import com.gardelix.app.data.api.GardelixApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TrackListViewModel_Factory implements Factory<TrackListViewModel> {
  private final Provider<GardelixApi> apiProvider;

  public TrackListViewModel_Factory(Provider<GardelixApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public TrackListViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static TrackListViewModel_Factory create(Provider<GardelixApi> apiProvider) {
    return new TrackListViewModel_Factory(apiProvider);
  }

  /**
   * Static path to the constructor that can be used without building a factory.
   */
  public static TrackListViewModel newInstance(GardelixApi api) {
    return new TrackListViewModel(api);
  }
}
