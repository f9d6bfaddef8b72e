/*
 * Registers BlogPostViewModel in two Dagger multibinding maps under the same LazyClassKey.
 * BindsModule maps the key to the view model as a ViewModel, and KeyModule maps that key to the
 * constant true.
 */
package com.gardelix.app.ui.blog;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BlogPostViewModel_HiltModules {
  private BlogPostViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(BlogPostViewModel.class)
    public abstract ViewModel binds(BlogPostViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BlogPostViewModel.class)
    public static boolean provide() {
      // The value is fixed at true, so only the presence of the entry under the class key carries
      // information.
      return true;
    }
  }
}
