/*
 * Creates BlogViewModel instances for Dagger from a GardelixApi read out of the stored provider.
 * create() stores the provider, and newInstance() calls the constructor directly.
 */
package com.gardelix.app.ui.blog;

import com.gardelix.app.data.api.GardelixApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BlogViewModel_Factory implements Factory<BlogViewModel> {
  private final Provider<GardelixApi> apiProvider;

  public BlogViewModel_Factory(Provider<GardelixApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public BlogViewModel get() {
    // Each call queries the provider again and returns a new view model.
    return newInstance(apiProvider.get());
  }

  public static BlogViewModel_Factory create(Provider<GardelixApi> apiProvider) {
    return new BlogViewModel_Factory(apiProvider);
  }

  public static BlogViewModel newInstance(GardelixApi api) {
    return new BlogViewModel(api);
  }
}
