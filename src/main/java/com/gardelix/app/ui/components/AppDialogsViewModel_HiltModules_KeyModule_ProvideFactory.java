/*
 * Wraps the KeyModule's constant true in a Factory<Boolean>. get() delegates to the static
 * provide(), and create() returns a single shared instance.
 */
package com.gardelix.app.ui.components;

import dagger.internal.Factory;

public final class AppDialogsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AppDialogsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AppDialogsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * This holder is loaded only when create() first reads INSTANCE, so the JVM's class
   * initialization builds the object lazily and once.
   */
  private static final class InstanceHolder {
    private static final AppDialogsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AppDialogsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
