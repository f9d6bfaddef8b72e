/*
 * Creates SettingsViewModel objects for Dagger. It keeps providers for the API client, the auth
 * repository and the settings store. Each get() asks all three for a value and passes them, in
 * that order, to the view model constructor.
 */
package com.gardelix.app.ui.settings;

import com.gardelix.app.data.api.GardelixApi;
import com.gardelix.app.data.auth.AuthRepository;
import com.gardelix.app.data.auth.SettingsStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<GardelixApi> apiProvider;

  private final Provider<AuthRepository> authProvider;

  private final Provider<SettingsStore> settingsProvider;

  public SettingsViewModel_Factory(Provider<GardelixApi> apiProvider,
      Provider<AuthRepository> authProvider, Provider<SettingsStore> settingsProvider) {
    this.apiProvider = apiProvider;
    this.authProvider = authProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Dependencies are resolved on every call, so whether an instance is new or reused is decided
    // by each provider, not by this factory.
    return newInstance(apiProvider.get(), authProvider.get(), settingsProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<GardelixApi> apiProvider,
      Provider<AuthRepository> authProvider, Provider<SettingsStore> settingsProvider) {
    return new SettingsViewModel_Factory(apiProvider, authProvider, settingsProvider);
  }

  /**
   * Lets callers that already hold the dependencies skip the providers; get() also builds through
   * here.
   */
  public static SettingsViewModel newInstance(GardelixApi api, AuthRepository auth,
      SettingsStore settings) {
    return new SettingsViewModel(api, auth, settings);
  }
}
