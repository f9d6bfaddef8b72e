/*
 * Supplies the DialogsViewModel key marker as a shared stateless factory. create() returns one
 * lazily built instance, and get() boxes the boolean that KeyModule.provide() returns.
 */
package com.gardelix.app.ui.messages;

import dagger.internal.Factory;

public final class DialogsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DialogsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The holder class is initialised only when first touched, so the single instance is created
    // on the first create() call. JVM class-initialisation rules make that happen once, even under
    // concurrent calls.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DialogsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final DialogsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DialogsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
