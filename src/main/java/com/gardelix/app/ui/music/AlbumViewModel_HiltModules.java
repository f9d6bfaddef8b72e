/*
 * Registers AlbumViewModel in Hilt's ViewModel maps under its class key. BindsModule supplies the
 * instance typed as ViewModel. KeyModule supplies a true marker under the same key.
 */
package com.gardelix.app.ui.music;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AlbumViewModel_HiltModules {
  private AlbumViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(
        AlbumViewModel.class
    )
    public abstract ViewModel binds(AlbumViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        AlbumViewModel.class
    )
    public static boolean provide() {
      // The marker value itself carries no meaning; having an entry under this key is what flags
      // AlbumViewModel as injectable.
      return true;
    }
  }
}
