/*
 * Supplies the wallet KeyModule's boolean to Dagger. get() and provide() both delegate to
 * KeyModule.provide(), and create() returns one shared factory, which holds no state.
 */
package com.gardelix.app.ui.wallet;

import dagger.internal.Factory;

public final class WalletViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WalletViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WalletViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * JVM class initialization builds INSTANCE once, on the first create() call.
   */
  private static final class InstanceHolder {
    private static final WalletViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WalletViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
