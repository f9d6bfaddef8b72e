/*
 * Adds VoiceViewModel to two Dagger maps under one LazyClassKey. BindsModule maps it to the view
 * model typed as ViewModel, and KeyModule maps the same key to true.
 */
package com.gardelix.app.ui.create;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class VoiceViewModel_HiltModules {
  private VoiceViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(VoiceViewModel.class)
    public abstract ViewModel binds(VoiceViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(VoiceViewModel.class)
    public static boolean provide() {
      // Returns a fixed true, so the map entry's key carries the only information.
      return true;
    }
  }
}
