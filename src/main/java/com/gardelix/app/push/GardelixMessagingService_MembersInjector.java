/*
 * Sets the notifier and registrar fields on a GardelixMessagingService that already exists,
 * drawing one value from each provider per injection. The static setters let other injection code
 * assign a single field with a value it already holds.
 */
package com.gardelix.app.push;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the notifier and registrar fields on an existing GardelixMessagingService. Those fields must
 * stay visible within this package, or these assignments stop compiling.
 */
public final class GardelixMessagingService_MembersInjector implements MembersInjector<GardelixMessagingService> {
  private final Provider<ChatNotifier> notifierProvider;

  private final Provider<PushRegistrar> registrarProvider;

  public GardelixMessagingService_MembersInjector(Provider<ChatNotifier> notifierProvider,
      Provider<PushRegistrar> registrarProvider) {
    this.notifierProvider = notifierProvider;
    this.registrarProvider = registrarProvider;
  }

  public static MembersInjector<GardelixMessagingService> create(
      Provider<ChatNotifier> notifierProvider, Provider<PushRegistrar> registrarProvider) {
    return new GardelixMessagingService_MembersInjector(notifierProvider, registrarProvider);
  }

  @Override
  public void injectMembers(GardelixMessagingService instance) {
    // The notifier is set before the registrar, and both providers are read again on each call, so
    // injecting the same instance twice replaces both fields.
    injectNotifier(instance, notifierProvider.get());
    injectRegistrar(instance, registrarProvider.get());
  }

  public static void injectNotifier(GardelixMessagingService instance, ChatNotifier notifier) {
    instance.notifier = notifier;
  }

  public static void injectRegistrar(GardelixMessagingService instance, PushRegistrar registrar) {
    instance.registrar = registrar;
  }
}
