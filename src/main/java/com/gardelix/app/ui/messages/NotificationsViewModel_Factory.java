/*
 * Builds NotificationsViewModel instances from three providers: API, AuthRepository and Realtime.
 * create() wraps the providers in a factory. Each get() reads all three providers and passes the
 * values in constructor order to newInstance.
 */
package com.gardelix.app.ui.messages;

import com.gardelix.app.data.Realtime;
import com.gardelix.app.data.api.GardelixApi;
import com.gardelix.app.data.auth.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationsViewModel_Factory implements Factory<NotificationsViewModel> {
  private final Provider<GardelixApi> apiProvider;

  private final Provider<AuthRepository> authProvider;

  private final Provider<Realtime> realtimeProvider;

  public NotificationsViewModel_Factory(Provider<GardelixApi> apiProvider,
      Provider<AuthRepository> authProvider, Provider<Realtime> realtimeProvider) {
    this.apiProvider = apiProvider;
    this.authProvider = authProvider;
    this.realtimeProvider = realtimeProvider;
  }

  @Override
  public NotificationsViewModel get() {
    return newInstance(apiProvider.get(), authProvider.get(), realtimeProvider.get());
  }

  public static NotificationsViewModel_Factory create(Provider<GardelixApi> apiProvider,
      Provider<AuthRepository> authProvider, Provider<Realtime> realtimeProvider) {
    return new NotificationsViewModel_Factory(apiProvider, authProvider, realtimeProvider);
  }

  /**
   * Direct construction path for callers that already have the API, auth repository and Realtime
   * objects, bypassing the providers.
   */
  public static NotificationsViewModel newInstance(GardelixApi api, AuthRepository auth,
      Realtime realtime) {
    return new NotificationsViewModel(api, auth, realtime);
  }
}
