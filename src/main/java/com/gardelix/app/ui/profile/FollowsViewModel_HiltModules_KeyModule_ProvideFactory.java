/*
 * Wraps KeyModule's true flag as a Factory<Boolean>. The get() method boxes the static provide(),
 * which delegates to FollowsViewModel_HiltModules.KeyModule.provide().
 */
package com.gardelix.app.ui.profile;

import dagger.internal.Factory;

public final class FollowsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FollowsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FollowsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The single factory object is created the first time create() touches this holder, and create()
   * then returns it on every call.
   */
  private static final class InstanceHolder {
    private static final FollowsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FollowsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
