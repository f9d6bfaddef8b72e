/*
 * Creates a LibraryViewModel for Dagger from a single GardelixApi provider. get resolves the api
 * on each call and passes it to newInstance, which calls the constructor.
 */
package com.gardelix.app.ui.library;

import com.gardelix.app.data.api.GardelixApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LibraryViewModel_Factory implements Factory<LibraryViewModel> {
  private final Provider<GardelixApi> apiProvider;

  public LibraryViewModel_Factory(Provider<GardelixApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public LibraryViewModel get() {
    // Nothing is cached, so repeated calls each yield a new LibraryViewModel.
    return newInstance(apiProvider.get());
  }

  public static LibraryViewModel_Factory create(Provider<GardelixApi> apiProvider) {
    return new LibraryViewModel_Factory(apiProvider);
  }

  public static LibraryViewModel newInstance(GardelixApi api) {
    return new LibraryViewModel(api);
  }
}
