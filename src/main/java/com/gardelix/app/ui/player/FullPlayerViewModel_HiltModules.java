/*
 * Registers FullPlayerViewModel with Dagger in two multibinding maps under the same class key.
 * BindsModule maps the key to the view model seen as a ViewModel, and KeyModule maps the key to
 * the value true.
 */
package com.gardelix.app.ui.player;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FullPlayerViewModel_HiltModules {
  private FullPlayerViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FullPlayerViewModel.class)
    public abstract ViewModel binds(FullPlayerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FullPlayerViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
