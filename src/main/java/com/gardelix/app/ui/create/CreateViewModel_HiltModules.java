/*
 * Places CreateViewModel in two Dagger multibinding maps keyed by the same LazyClassKey. The binds
 * method maps the view model as a ViewModel, and provide() maps the key to true.
 */
package com.gardelix.app.ui.create;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CreateViewModel_HiltModules {
  private CreateViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CreateViewModel.class)
    public abstract ViewModel binds(CreateViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CreateViewModel.class)
    public static boolean provide() {
      // A constant true, so only the key's presence in the map is meaningful.
      return true;
    }
  }
}
