/*
 * Creates a FeedViewModel for Dagger from a single GardelixApi provider. get reads the provider's
 * current value and hands it to newInstance, which calls the constructor directly.
 */
package com.gardelix.app.ui.home;

import com.gardelix.app.data.api.GardelixApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FeedViewModel_Factory implements Factory<FeedViewModel> {
  private final Provider<GardelixApi> apiProvider;

  public FeedViewModel_Factory(Provider<GardelixApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public FeedViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static FeedViewModel_Factory create(Provider<GardelixApi> apiProvider) {
    return new FeedViewModel_Factory(apiProvider);
  }

  /**
   * Static form of construction that needs no factory instance or provider.
   */
  public static FeedViewModel newInstance(GardelixApi api) {
    return new FeedViewModel(api);
  }
}
