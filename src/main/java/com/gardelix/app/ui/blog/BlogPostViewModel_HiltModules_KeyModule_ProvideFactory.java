/*
 * Wraps KeyModule's constant true as a Dagger Factory. get() boxes the result of the static
 * provide(), and create() hands back one shared instance.
 */
package com.gardelix.app.ui.blog;

import dagger.internal.Factory;

public final class BlogPostViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BlogPostViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BlogPostViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder delays building the single instance until create() first reads it, and the
   * JVM's class initialization ensures it is set up only once.
   */
  private static final class InstanceHolder {
    private static final BlogPostViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BlogPostViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
