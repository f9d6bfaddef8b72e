/*
 * Builds TrackViewModel instances from a single API provider. create() wraps the provider in a
 * factory, and each get() reads it afresh and constructs the ViewModel through newInstance.
 */
package com.gardelix.app.ui.music;

import com.gardelix.app.data.api.GardelixApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TrackViewModel_Factory implements Factory<TrackViewModel> {
  private final Provider<GardelixApi> apiProvider;

  public TrackViewModel_Factory(Provider<GardelixApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public TrackViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static TrackViewModel_Factory create(Provider<GardelixApi> apiProvider) {
    return new TrackViewModel_Factory(apiProvider);
  }

  public static TrackViewModel newInstance(GardelixApi api) {
    return new TrackViewModel(api);
  }
}
