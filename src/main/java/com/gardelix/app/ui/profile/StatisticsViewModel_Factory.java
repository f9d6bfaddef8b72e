/*
 * Produces StatisticsViewModel objects for Dagger. The get() method asks the stored provider for a
 * GardelixApi and forwards it to the static newInstance, which runs the constructor; create() only
 * builds a factory around a provider.
 */
package com.gardelix.app.ui.profile;

import com.gardelix.app.data.api.GardelixApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StatisticsViewModel_Factory implements Factory<StatisticsViewModel> {
  private final Provider<GardelixApi> apiProvider;

  public StatisticsViewModel_Factory(Provider<GardelixApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public StatisticsViewModel get() {
    // Nothing is cached, so each get() call yields a separate StatisticsViewModel built from
    // whatever api the provider returns.
    return newInstance(apiProvider.get());
  }

  public static StatisticsViewModel_Factory create(Provider<GardelixApi> apiProvider) {
    return new StatisticsViewModel_Factory(apiProvider);
  }

  public static StatisticsViewModel newInstance(GardelixApi api) {
    return new StatisticsViewModel(api);
  }
}
