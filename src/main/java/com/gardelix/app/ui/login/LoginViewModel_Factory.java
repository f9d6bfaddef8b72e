/*
 * Builds a LoginViewModel for Dagger from two providers, AuthRepository and SocialAuth. get
 * resolves both on each call, auth first, and passes them to newInstance, which calls the
 * constructor.
 */
package com.gardelix.app.ui.login;

import com.gardelix.app.data.auth.AuthRepository;
import com.gardelix.app.data.auth.SocialAuth;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<AuthRepository> authProvider;

  private final Provider<SocialAuth> socialProvider;

  public LoginViewModel_Factory(Provider<AuthRepository> authProvider,
      Provider<SocialAuth> socialProvider) {
    this.authProvider = authProvider;
    this.socialProvider = socialProvider;
  }

  @Override
  public LoginViewModel get() {
    // Providers are queried on every call and no result is stored, so each call may return a new
    // view model.
    return newInstance(authProvider.get(), socialProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<AuthRepository> authProvider,
      Provider<SocialAuth> socialProvider) {
    // Static shorthand for the constructor that keeps the same provider order.
    return new LoginViewModel_Factory(authProvider,socialProvider);
  }

  public static LoginViewModel newInstance(AuthRepository auth, SocialAuth social) {
    // Argument order follows the constructor: auth, then social.
    return new LoginViewModel(auth,social);
  }
}
