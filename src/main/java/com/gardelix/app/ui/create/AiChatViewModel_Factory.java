/*
 * Builds AiChatViewModel instances for Dagger from three dependencies: a GardelixApi, an
 * AuthRepository and a CreateDraft. get() reads each stored provider and forwards the values to
 * newInstance(), which calls the constructor. create() only records the providers, so no
 * dependency is resolved until get() runs.
 */
package com.gardelix.app.ui.create;

import com.gardelix.app.data.CreateDraft;
import com.gardelix.app.data.api.GardelixApi;
import com.gardelix.app.data.auth.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AiChatViewModel_Factory implements Factory<AiChatViewModel> {
  private final Provider<GardelixApi> apiProvider;

  private final Provider<AuthRepository> authProvider;

  private final Provider<CreateDraft> draftProvider;

  public AiChatViewModel_Factory(Provider<GardelixApi> apiProvider,
      Provider<AuthRepository> authProvider, Provider<CreateDraft> draftProvider) {
    this.apiProvider = apiProvider;
    this.authProvider = authProvider;
    this.draftProvider = draftProvider;
  }

  @Override
  public AiChatViewModel get() {
    // The providers are read in the order api, auth, draft, and a new view model is built on every
    // call. Whether the draft instance is shared comes from the draft provider's scope, not from
    // this class.
    return newInstance(apiProvider.get(), authProvider.get(), draftProvider.get());
  }

  public static AiChatViewModel_Factory create(Provider<GardelixApi> apiProvider,
      Provider<AuthRepository> authProvider, Provider<CreateDraft> draftProvider) {
    return new AiChatViewModel_Factory(apiProvider, authProvider, draftProvider);
  }

  /**
   * Direct construction path for callers that already hold all three values. The parameters must
   * stay in the same order as the AiChatViewModel constructor.
   */
  public static AiChatViewModel newInstance(GardelixApi api, AuthRepository auth,
      CreateDraft draft) {
    return new AiChatViewModel(api, auth, draft);
  }
}
