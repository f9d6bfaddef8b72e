/*
 * Registers ActivityViewModel with Dagger in two multibinding maps under the key
 * ActivityViewModel.class. BindsModule binds the view model as a ViewModel, and KeyModule puts the
 * value true under the same key.
 */
package com.gardelix.app.ui.profile;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ActivityViewModel_HiltModules {
  private ActivityViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ActivityViewModel.class)
    public abstract ViewModel binds(ActivityViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ActivityViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
