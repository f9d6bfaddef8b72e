/*
 * Adds BlogViewModel to two Dagger maps keyed by LazyClassKey on its class. BindsModule maps the
 * key to the view model typed as ViewModel, and KeyModule maps the same key to true.
 */
package com.gardelix.app.ui.blog;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BlogViewModel_HiltModules {
  private BlogViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(BlogViewModel.class)
    public abstract ViewModel binds(BlogViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BlogViewModel.class)
    public static boolean provide() {
      // The constant true carries no data of its own, so only the key matters.
      return true;
    }
  }
}
