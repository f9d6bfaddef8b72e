/*
 * Turns KeyModule's true flag into a Factory<Boolean>. The get() method boxes the result of the
 * static provide(), which calls StatisticsViewModel_HiltModules.KeyModule.provide().
 */
package com.gardelix.app.ui.profile;

import dagger.internal.Factory;

public final class StatisticsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static StatisticsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StatisticsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder, and so builds INSTANCE, only when create() first reads it;
   * the same object is returned afterwards.
   */
  private static final class InstanceHolder {
    private static final StatisticsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StatisticsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
