/*
 * Serves TrackListViewModel's KeyModule marker, always true, through the Dagger Factory interface.
 * get and the static provide both route to KeyModule.provide, so every call gives the same value.
 */
package com.gardelix.app.ui.home;

import dagger.internal.Factory;

public final class TrackListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TrackListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TrackListViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Created when create first loads the holder class, then shared by all callers.
     */
    private static final TrackListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TrackListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
