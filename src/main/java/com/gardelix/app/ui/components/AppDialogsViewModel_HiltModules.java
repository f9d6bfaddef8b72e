/*
 * Enters AppDialogsViewModel into two Dagger multibinding maps under one LazyClassKey. The binds
 * method exposes the view model as a ViewModel, and provide() records true for the same class key.
 */
package com.gardelix.app.ui.components;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AppDialogsViewModel_HiltModules {
  private AppDialogsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AppDialogsViewModel.class)
    public abstract ViewModel binds(AppDialogsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AppDialogsViewModel.class)
    public static boolean provide() {
      // Fixed at true, so the entry's presence under this key is what the map holds.
      return true;
    }
  }
}
