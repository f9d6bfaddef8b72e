/*
 * Builds a ChatNotifier for Dagger by taking a Context from the stored provider each time get()
 * runs. create() only wraps a provider, and newInstance() builds a notifier from a Context the
 * caller already holds.
 */
package com.gardelix.app.push;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChatNotifier_Factory implements Factory<ChatNotifier> {
  private final Provider<Context> contextProvider;

  public ChatNotifier_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ChatNotifier get() {
    // The provider is queried again on each call, so any sharing of the Context depends on that
    // provider's own scope.
    return newInstance(contextProvider.get());
  }

  public static ChatNotifier_Factory create(Provider<Context> contextProvider) {
    return new ChatNotifier_Factory(contextProvider);
  }

  public static ChatNotifier newInstance(Context context) {
    return new ChatNotifier(context);
  }
}
