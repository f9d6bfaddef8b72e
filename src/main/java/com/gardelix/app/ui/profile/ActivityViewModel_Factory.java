/*
 * Builds ActivityViewModel objects on request. The get() method takes a GardelixApi from the
 * provider and hands it to the static newInstance, which calls the constructor; create() only
 * wraps the provider in a new factory.
 */
package com.gardelix.app.ui.profile;

import com.gardelix.app.data.api.GardelixApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActivityViewModel_Factory implements Factory<ActivityViewModel> {
  private final Provider<GardelixApi> apiProvider;

  public ActivityViewModel_Factory(Provider<GardelixApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public ActivityViewModel get() {
    // No view model is kept, so each get() call returns a new ActivityViewModel.
    return newInstance(apiProvider.get());
  }

  public static ActivityViewModel_Factory create(Provider<GardelixApi> apiProvider) {
    return new ActivityViewModel_Factory(apiProvider);
  }

  public static ActivityViewModel newInstance(GardelixApi api) {
    return new ActivityViewModel(api);
  }
}
