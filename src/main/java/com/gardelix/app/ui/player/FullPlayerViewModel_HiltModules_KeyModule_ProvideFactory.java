/*
 * Exposes KeyModule's true flag as a Factory<Boolean>. The get() method boxes the result of the
 * static provide(), and provide() just forwards to
 * FullPlayerViewModel_HiltModules.KeyModule.provide().
 */
package com.gardelix.app.ui.player;

import dagger.internal.Factory;

public final class FullPlayerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FullPlayerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FullPlayerViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM builds INSTANCE only when create() first reads it, and every later create() call
   * returns that same object.
   */
  private static final class InstanceHolder {
    private static final FullPlayerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FullPlayerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
