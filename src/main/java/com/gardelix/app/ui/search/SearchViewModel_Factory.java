/*
 * A Dagger factory for SearchViewModel, which needs only the API. create wraps a provider, and
 * newInstance builds the model straight from an API already in hand.
 */
package com.gardelix.app.ui.search;

import com.gardelix.app.data.api.GardelixApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each get() builds a new SearchViewModel with the api fetched from its provider at that moment.
 */
public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  private final Provider<GardelixApi> apiProvider;

  public SearchViewModel_Factory(Provider<GardelixApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public SearchViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static SearchViewModel_Factory create(Provider<GardelixApi> apiProvider) {
    return new SearchViewModel_Factory(apiProvider);
  }

  public static SearchViewModel newInstance(GardelixApi api) {
    return new SearchViewModel(api);
  }
}
