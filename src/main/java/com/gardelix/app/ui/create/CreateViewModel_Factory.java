/*
 * Supplies CreateViewModel instances to Dagger, built from a GardelixApi, an AuthRepository and a
 * CreateDraft. get() pulls one value from each stored provider and passes all three to
 * newInstance(), which invokes the constructor. create() just stores the providers, and resolution
 * waits for get().
 */
package com.gardelix.app.ui.create;

import com.gardelix.app.data.CreateDraft;
import com.gardelix.app.data.api.GardelixApi;
import com.gardelix.app.data.auth.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CreateViewModel_Factory implements Factory<CreateViewModel> {
  private final Provider<GardelixApi> apiProvider;

  private final Provider<AuthRepository> authProvider;

  private final Provider<CreateDraft> draftProvider;

  public CreateViewModel_Factory(Provider<GardelixApi> apiProvider,
      Provider<AuthRepository> authProvider, Provider<CreateDraft> draftProvider) {
    this.apiProvider = apiProvider;
    this.authProvider = authProvider;
    this.draftProvider = draftProvider;
  }

  @Override
  public CreateViewModel get() {
    // Each call reads all three providers and returns a fresh view model. Any sharing of the draft
    // between view models depends on how the draft provider is scoped.
    return newInstance(apiProvider.get(), authProvider.get(), draftProvider.get());
  }

  public static CreateViewModel_Factory create(Provider<GardelixApi> apiProvider,
      Provider<AuthRepository> authProvider, Provider<CreateDraft> draftProvider) {
    return new CreateViewModel_Factory(apiProvider, authProvider, draftProvider);
  }

  /**
   * Lets callers that already hold the three values skip the providers. The argument order must
   * match the CreateViewModel constructor.
   */
  public static CreateViewModel newInstance(GardelixApi api, AuthRepository auth, CreateDraft draft) {
    return new CreateViewModel(api, auth, draft);
  }
}
