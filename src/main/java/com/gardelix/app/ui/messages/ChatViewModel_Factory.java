/*
 * Builds ChatViewModel instances from six providers. create() wraps the providers in a factory.
 * Each get() then pulls one value from every provider and passes them to newInstance, which calls
 * the ViewModel constructor. The factory keeps the providers rather than their values, so every
 * get() looks the dependencies up again.
 */
package com.gardelix.app.ui.messages;

import android.content.Context;

import com.gardelix.app.data.api.GardelixApi;
import com.gardelix.app.data.auth.AuthRepository;
import com.gardelix.app.push.ChatNotifier;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  /**
   * The six provider fields follow the parameter order of the ChatViewModel constructor, and get()
   * and newInstance pass values in that same order.
   */
  private final Provider<Context> contextProvider;

  private final Provider<GardelixApi> apiProvider;

  private final Provider<OkHttpClient> clientProvider;

  private final Provider<AuthRepository> authProvider;

  private final Provider<ChatNotifier> notifierProvider;

  private final Provider<Json> jsonProvider;

  public ChatViewModel_Factory(Provider<Context> contextProvider, Provider<GardelixApi> apiProvider,
      Provider<OkHttpClient> clientProvider, Provider<AuthRepository> authProvider,
      Provider<ChatNotifier> notifierProvider, Provider<Json> jsonProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.clientProvider = clientProvider;
    this.authProvider = authProvider;
    this.notifierProvider = notifierProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public ChatViewModel get() {
    return newInstance(contextProvider.get(), apiProvider.get(), clientProvider.get(), authProvider.get(), notifierProvider.get(), jsonProvider.get());
  }

  public static ChatViewModel_Factory create(Provider<Context> contextProvider,
      Provider<GardelixApi> apiProvider, Provider<OkHttpClient> clientProvider,
      Provider<AuthRepository> authProvider, Provider<ChatNotifier> notifierProvider,
      Provider<Json> jsonProvider) {
    return new ChatViewModel_Factory(contextProvider, apiProvider, clientProvider, authProvider, notifierProvider, jsonProvider);
  }

  /**
   * Builds the ViewModel directly from dependencies the caller already holds, without going
   * through providers.
   */
  public static ChatViewModel newInstance(Context context, GardelixApi api, OkHttpClient client,
      AuthRepository auth, ChatNotifier notifier, Json json) {
    return new ChatViewModel(context, api, client, auth, notifier, json);
  }
}
