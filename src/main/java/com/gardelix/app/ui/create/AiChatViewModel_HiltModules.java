/*
 * Registers AiChatViewModel in two Dagger maps under the same LazyClassKey. BindsModule maps that
 * key to the view model as a ViewModel, and KeyModule maps it to true.
 */
package com.gardelix.app.ui.create;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AiChatViewModel_HiltModules {
  private AiChatViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AiChatViewModel.class)
    public abstract ViewModel binds(AiChatViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AiChatViewModel.class)
    public static boolean provide() {
      // Always true, so only the key in the map conveys anything.
      return true;
    }
  }
}
