/*
 * Adds DialogsViewModel to Hilt's ViewModel multibindings. BindsModule maps the class key to the
 * instance typed as ViewModel. KeyModule puts a true marker under the same key.
 */
package com.gardelix.app.ui.messages;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DialogsViewModel_HiltModules {
  private DialogsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(
        DialogsViewModel.class
    )
    public abstract ViewModel binds(DialogsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        DialogsViewModel.class
    )
    public static boolean provide() {
      // The returned value itself is ignored; the map entry under this key is what marks the
      // ViewModel for Hilt injection.
      return true;
    }
  }
}
