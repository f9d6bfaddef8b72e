/*
 * Constructs UserViewModel objects for Dagger. The get() method fetches a GardelixApi from the
 * provider and gives it to the static newInstance, which calls the constructor; create() wraps a
 * provider in a new factory.
 */
package com.gardelix.app.ui.profile;

import com.gardelix.app.data.api.GardelixApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserViewModel_Factory implements Factory<UserViewModel> {
  private final Provider<GardelixApi> apiProvider;

  public UserViewModel_Factory(Provider<GardelixApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public UserViewModel get() {
    // The factory stores no view model, so each call creates another UserViewModel.
    return newInstance(apiProvider.get());
  }

  public static UserViewModel_Factory create(Provider<GardelixApi> apiProvider) {
    return new UserViewModel_Factory(apiProvider);
  }

  public static UserViewModel newInstance(GardelixApi api) {
    return new UserViewModel(api);
  }
}
