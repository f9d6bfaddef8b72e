/*
 * Adds PlaylistViewModel to Hilt's keyed ViewModel maps. BindsModule binds the instance as a
 * ViewModel under the class key. KeyModule adds a true marker under the same key.
 */
package com.gardelix.app.ui.music;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PlaylistViewModel_HiltModules {
  private PlaylistViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(
        PlaylistViewModel.class
    )
    public abstract ViewModel binds(PlaylistViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        PlaylistViewModel.class
    )
    public static boolean provide() {
      // Hilt reads only whether this key is present in the map, so the constant true serves purely
      // as a marker.
      return true;
    }
  }
}
