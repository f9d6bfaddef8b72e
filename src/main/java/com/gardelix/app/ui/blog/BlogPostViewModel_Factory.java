/*
 * Builds BlogPostViewModel objects from a GardelixApi and a SavedStateHandle, each taken from its
 * provider when get() runs. newInstance() lets a caller that already holds both values skip the
 * providers.
 */
package com.gardelix.app.ui.blog;

import androidx.lifecycle.SavedStateHandle;

import com.gardelix.app.data.api.GardelixApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BlogPostViewModel_Factory implements Factory<BlogPostViewModel> {
  private final Provider<GardelixApi> apiProvider;

  private final Provider<SavedStateHandle> savedProvider;

  public BlogPostViewModel_Factory(Provider<GardelixApi> apiProvider,
      Provider<SavedStateHandle> savedProvider) {
    this.apiProvider = apiProvider;
    this.savedProvider = savedProvider;
  }

  @Override
  public BlogPostViewModel get() {
    // Returns a new view model on every call, and the argument order (api, then saved) must match
    // the BlogPostViewModel constructor.
    return newInstance(apiProvider.get(), savedProvider.get());
  }

  public static BlogPostViewModel_Factory create(Provider<GardelixApi> apiProvider,
      Provider<SavedStateHandle> savedProvider) {
    return new BlogPostViewModel_Factory(apiProvider, savedProvider);
  }

  public static BlogPostViewModel newInstance(GardelixApi api, SavedStateHandle saved) {
    return new BlogPostViewModel(api, saved);
  }
}
