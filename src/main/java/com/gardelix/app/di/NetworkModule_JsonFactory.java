/*
 * Dagger factory for the Json that NetworkModule provides. get and the static json both call
 * NetworkModule.json, which builds a new Json on each call. The factory object itself is one
 * shared instance.
 */
package com.gardelix.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.serialization.json.Json;

/**
 * Json takes no inputs, so one shared factory serves every request for it.
 */
public final class NetworkModule_JsonFactory implements Factory<Json> {
  @Override
  public Json get() {
    return json();
  }

  public static NetworkModule_JsonFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * checkNotNullFromProvides throws if NetworkModule.json returns null.
   */
  public static Json json() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.json());
  }

  /**
   * Lazy holder: the shared factory is built on first create() call, initialized once by the JVM.
   */
  private static final class InstanceHolder {
    /**
     * The JVM initializes the holder on first access, which makes the instance creation lazy and
     * single.
     */
    private static final NetworkModule_JsonFactory INSTANCE = new NetworkModule_JsonFactory();
  }
}
