/*
 * Produces AppDialogsViewModel instances for Dagger by passing a GardelixApi, taken from the
 * stored provider, to the constructor. newInstance() skips the provider when the caller already
 * has an api.
 */
package com.gardelix.app.ui.components;

import com.gardelix.app.data.api.GardelixApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppDialogsViewModel_Factory implements Factory<AppDialogsViewModel> {
  private final Provider<GardelixApi> apiProvider;

  public AppDialogsViewModel_Factory(Provider<GardelixApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public AppDialogsViewModel get() {
    // The provider is read on every call, and each call returns a distinct view model.
    return newInstance(apiProvider.get());
  }

  public static AppDialogsViewModel_Factory create(Provider<GardelixApi> apiProvider) {
    return new AppDialogsViewModel_Factory(apiProvider);
  }

  public static AppDialogsViewModel newInstance(GardelixApi api) {
    return new AppDialogsViewModel(api);
  }
}
