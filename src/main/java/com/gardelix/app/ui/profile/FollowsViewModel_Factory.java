/*
 * Creates FollowsViewModel objects for Dagger. The get() method pulls a GardelixApi from the
 * stored provider and passes it to the static newInstance, which invokes the constructor; create()
 * just wraps a provider.
 */
package com.gardelix.app.ui.profile;

import com.gardelix.app.data.api.GardelixApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FollowsViewModel_Factory implements Factory<FollowsViewModel> {
  private final Provider<GardelixApi> apiProvider;

  public FollowsViewModel_Factory(Provider<GardelixApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public FollowsViewModel get() {
    // A new FollowsViewModel results from each call, since this factory holds no instance of its
    // own.
    return newInstance(apiProvider.get());
  }

  public static FollowsViewModel_Factory create(Provider<GardelixApi> apiProvider) {
    return new FollowsViewModel_Factory(apiProvider);
  }

  public static FollowsViewModel newInstance(GardelixApi api) {
    return new FollowsViewModel(api);
  }
}
