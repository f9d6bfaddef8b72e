/*
 * Builds DialogsViewModel instances from an API provider and a Realtime provider. create() wraps
 * both providers in a factory. Each get() reads both providers afresh and forwards the values to
 * newInstance, which calls the constructor.
 */
package com.gardelix.app.ui.messages;

import com.gardelix.app.data.Realtime;
import com.gardelix.app.data.api.GardelixApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DialogsViewModel_Factory implements Factory<DialogsViewModel> {
  private final Provider<GardelixApi> apiProvider;

  private final Provider<Realtime> realtimeProvider;

  public DialogsViewModel_Factory(Provider<GardelixApi> apiProvider,
      Provider<Realtime> realtimeProvider) {
    this.apiProvider = apiProvider;
    this.realtimeProvider = realtimeProvider;
  }

  @Override
  public DialogsViewModel get() {
    return newInstance(apiProvider.get(), realtimeProvider.get());
  }

  public static DialogsViewModel_Factory create(Provider<GardelixApi> apiProvider,
      Provider<Realtime> realtimeProvider) {
    return new DialogsViewModel_Factory(apiProvider, realtimeProvider);
  }

  public static DialogsViewModel newInstance(GardelixApi api, Realtime realtime) {
    return new DialogsViewModel(api, realtime);
  }
}
