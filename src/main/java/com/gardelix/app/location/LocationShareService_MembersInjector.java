/*
 * Takes a GardelixApi from the stored provider and places it in the api field of a
 * LocationShareService that already exists.
 */
package com.gardelix.app.location;

import com.gardelix.app.data.api.GardelixApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocationShareService_MembersInjector implements MembersInjector<LocationShareService> {
  private final Provider<GardelixApi> apiProvider;

  public LocationShareService_MembersInjector(Provider<GardelixApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<LocationShareService> create(Provider<GardelixApi> apiProvider) {
    return new LocationShareService_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(LocationShareService instance) {
    injectApi(instance, apiProvider.get());
  }

  public static void injectApi(LocationShareService instance, GardelixApi api) {
    // This is a plain field assignment, so api stays unset until it runs, and the service should
    // use api only after injection.
    instance.api = api;
  }
}
