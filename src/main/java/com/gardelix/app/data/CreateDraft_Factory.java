/*
 * Supplies Dagger with CreateDraft objects and builds a new one on every get() call, since
 * CreateDraft needs no dependencies.
 */
package com.gardelix.app.data;

import dagger.internal.Factory;

public final class CreateDraft_Factory implements Factory<CreateDraft> {
  @Override
  public CreateDraft get() {
    return newInstance();
  }

  public static CreateDraft_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CreateDraft newInstance() {
    return new CreateDraft();
  }

  /**
   * This holder class delays creating the one shared factory until create() first reads INSTANCE.
   */
  private static final class InstanceHolder {
    private static final CreateDraft_Factory INSTANCE = new CreateDraft_Factory();
  }
}
