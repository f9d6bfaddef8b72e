/*
 * Adds FollowsViewModel to two Dagger multibinding maps keyed by FollowsViewModel.class.
 * BindsModule maps the key to the view model as a ViewModel, and KeyModule's provide() maps that
 * same key to true.
 */
package com.gardelix.app.ui.profile;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FollowsViewModel_HiltModules {
  private FollowsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FollowsViewModel.class)
    public abstract ViewModel binds(FollowsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FollowsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
