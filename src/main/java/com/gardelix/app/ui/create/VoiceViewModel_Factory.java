/*
 * Creates VoiceViewModel instances for Dagger by passing a GardelixApi from the stored provider to
 * the constructor. newInstance() builds directly from an api the caller already has.
 */
package com.gardelix.app.ui.create;

import com.gardelix.app.data.api.GardelixApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VoiceViewModel_Factory implements Factory<VoiceViewModel> {
  private final Provider<GardelixApi> apiProvider;

  public VoiceViewModel_Factory(Provider<GardelixApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public VoiceViewModel get() {
    // The provider is queried again on each call, which yields a new view model every time.
    return newInstance(apiProvider.get());
  }

  public static VoiceViewModel_Factory create(Provider<GardelixApi> apiProvider) {
    return new VoiceViewModel_Factory(apiProvider);
  }

  public static VoiceViewModel newInstance(GardelixApi api) {
    return new VoiceViewModel(api);
  }
}
