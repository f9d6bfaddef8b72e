/*
 * Registers ChatViewModel in Hilt's ViewModel maps through two modules that use the same class
 * key. BindsModule maps the key to the injected ChatViewModel typed as a ViewModel. KeyModule adds
 * a true marker under that key.
 */
package com.gardelix.app.ui.messages;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ChatViewModel_HiltModules {
  /**
   * The private constructor keeps the outer class from being created; it only groups the two
   * nested modules.
   */
  private ChatViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(
        ChatViewModel.class
    )
    public abstract ViewModel binds(ChatViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        ChatViewModel.class
    )
    public static boolean provide() {
      // The boolean carries no information of its own; Hilt relies on the key's presence to know
      // that ChatViewModel is injectable.
      return true;
    }
  }
}
